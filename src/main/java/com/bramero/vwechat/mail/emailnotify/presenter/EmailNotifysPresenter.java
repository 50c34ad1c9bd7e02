/*
 * Drives the mail-notification list: it loads rows from the model in pages of 100, keeps them in
 * one list that showEntities hands to the view, and handles taps, deletes and scroll-triggered
 * paging. The view holds this same list object, so later in-place changes here (older pages
 * prepended, deleted rows removed) only need a view redraw. Construction loads page one at once
 * and may show the login-error dialog.
 */
package com.bramero.vwechat.mail.emailnotify.presenter;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.mail.MailContentActivity;
import com.bramero.vwechat.mail.bean.EmailBean;
import com.bramero.vwechat.mail.db.DatabaseService;
import com.bramero.vwechat.mail.emailnotify.model.EmailNotifyUtilModel;
import com.bramero.vwechat.mail.emailnotify.model.EmailNotifysModel;
import com.bramero.vwechat.mail.emailnotify.model.IEmailNotifysModel;
import com.bramero.vwechat.mail.emailnotify.view.IEmailNotifysView;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.newmail.view.impl.MailLoginActivity;
import com.bramero.vwechat.mail.service.MailReceiverService;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.rennodor.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class EmailNotifysPresenter implements IEmailNotifysPresenter {

	Activity activity;

	private IEmailNotifysView view;

	private IEmailNotifysModel model;

	/**
	 * Set once a page comes back empty or shorter than pageSize; loadMore then does nothing until
	 * refresh finds a full first page again.
	 */
	private boolean reachedEnd;

	private int page = 1;

	private final int pageSize = 100;


	public EmailNotifysPresenter(Activity activity, IEmailNotifysView view) {
		this.model = new EmailNotifysModel();
		this.activity = activity;
		this.view = view;
		this.refresh();

		// Only the exact cached string "false" shows the error dialog; a missing value shows
		// nothing.
		String isEmailLoginSuccess = ACache.get().getAsString("is_email_login_success");
		if ("false".equals(isEmailLoginSuccess)) {
			view.showLoginError();
		}
	}

	private List<ChatEntity> entities = new ArrayList<>();

	@Override
	public void deleteEntity(ChatEntity entity) {
		// The stored notification is deleted first; the in-memory row and the view change only if
		// that succeeds.
		if (model.deleteNotify(entity)) {
			try {
				if (entities.remove(entity)) {
					if (entities.isEmpty()) {
						EmailNotifyUtilModel.getInstance().clearEmailNotify();
					}
					view.refreshList();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void startLogin() {
		Intent intent = new Intent(activity, MailLoginActivity.class);
		activity.startActivity(intent);
	}

	@Override
	public void handleEntityClick(ChatEntity entity) {
		// Type 2 is the bind row, and the adapter also rewrites type 3 rows to 2 before reporting
		// a tap; login opens only when the marker text occurs after the first character.
		if (entity.getProtrait() == 2) {
			if (entity.getContent().indexOf("立即绑定") > 0) {
				startLogin();
			}
		} else {
			// 判断网络状态
			if (!NetworkUtils
					.isConnectedOrConnecting(VWeChatApplication.getApplication())) {
				Toast.makeText(activity, "无网络连接，请检查网络设置", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			String username = MailConfigModel.getUserName();
			String password = MailConfigModel.getPassword();
			boolean islogin = MailConfigModel.isLoggedIn();

			// 判断本地账号密码
			if ((username == null || username.isEmpty()
					|| password == null || password.isEmpty())
					& !islogin) {
				Toast.makeText(activity, "您尚未配置邮箱账号！", Toast.LENGTH_SHORT)
						.show();
			} else {
				// 判断邮箱账号是否跟接收通知时邮件的账号一致
				if (!entity.getNameId().equals(username)) {
					Toast.makeText(
							activity,
							"提示 "
									+ "您的邮箱账号已变更，请重新设置",
							Toast.LENGTH_SHORT).show();
				} else {
					final String uuid = entity.getUuid();
					MailContentActivity.startForResult(activity, 4, 2, uuid);
					// Marking the mail read runs off the UI thread after the content screen is
					// started; only a mail still flagged new is updated and reported to
					// MailReceiverService by its uid, and any failure is only printed.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								EmailBean bean = DatabaseService.getInstance().queryEmail(MailConfigModel.getUserName(),uuid);
								if (bean.isNews()) {
									bean.setNews(false);
									DatabaseService.getInstance().updateRead(MailConfigModel.getUserName(), bean);
									MailReceiverService.getInstance().canReceive(bean.getUid());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
		}
	}

	@Override
	public void loadMore() {
		if (reachedEnd) {
			return;
		}
		// page is advanced before the query, so it also advances when the result is empty.
		// Example: after a full first page, page 2 returning 37 rows sets reachedEnd, inserts them
		// at index 0 and the view scrolls to position 37.
		List<ChatEntity> result = model.getEmailNotifies(EmailNotifyUtilModel.getInstance().getListId(), pageSize, ++page);
		if (result == null || result.isEmpty()) {
			reachedEnd = true;
		} else {
			if (result.size() < pageSize) {
				reachedEnd = true;
			}
			entities.addAll(0, result);
			view.onMoreLoaded(result.size());
		}
	}

	@Override
	public void refresh() {
		try {
			List<ChatEntity> result = model.getEmailNotifies(EmailNotifyUtilModel.getInstance().getListId(), pageSize, 1);
			// An empty first page leaves the current list and page untouched.
			if (result == null || result.isEmpty()) {
				reachedEnd = true;
			} else {
				page = 1;
				reachedEnd = result.size() >= pageSize ? false : true;
				entities.clear();
				entities.addAll(result);
				view.showEntities(entities);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs in finally, so even a failed or empty load marks notifications read.
			model.markRead();
		}

	}
}
