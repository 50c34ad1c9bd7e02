/*
 * Presents a non-cancelable update prompt for one UpdateInfo, with the version in the title and
 * the release notes shown as linked HTML. The constructor fixes the order of setup: the layout is
 * set before initViews looks up views, initViews fills in visibility and text according to
 * forceUpdate, showDescription then replaces the notes with linked text, and bindListeners wires
 * the buttons last. Confirm calls the caller's PriorityListener only after the storage and
 * notification permission check passes. Cancel either shuts the app down (forced) or records a
 * same-day skip and may start a Wi-Fi download. dismiss() re-sets the application's need-dialog
 * flag so that a later check can show a prompt again.
 */
package com.bramero.vwechat.util.newVersion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.ActivityManager;
import com.bramero.vwechat.ui.common.MyURLSpan;
import com.bramero.vwechat.util.PhoneRightsUtils;
import com.bramero.vwechat.util.newVersion.bean.UpdateInfo;
import com.rennodor.utils.StringUtils;

import java.util.Calendar;

/**
 * 版本更新对话框类
 *
 */

public class MyVersionDialog extends Dialog implements DialogInterface {

	/**
	 * Hidden by initViews in forced mode.
	 */
	LinearLayout cancelButton;
	TextView infoView;

	/** 确认按钮 */
	LinearLayout okButton;

	/** 版本升级描述 */
	TextView descView;

	/**
	 * Must be an Activity, because both click paths cast it for the permission check.
	 */
	Context context;

	/** 当前监听器 */
	private PriorityListener listener;

	/**
	 * Read by initViews and bindListeners, so the second constructor assigns it before calling
	 * either.
	 */
	boolean forceUpdate = false;
	/**
	 * Holds the per-version, per-day skip markers that downloadIfWifi writes.
	 */
	ACache cache;

	private UpdateInfo updateInfo;

	/**
	 * Non-cancelable, so the back key and outside taps cannot close the prompt; only the button
	 * handlers dismiss it.
	 */
	public MyVersionDialog(Context context, int theme) {
		super(context, theme);
		setCancelable(false);
	}

	public MyVersionDialog(Context context, PriorityListener listener, boolean forceUpdate, UpdateInfo ui) {
		this(context, R.style.dialogNeed);
		// Must come before initViews, since findViewById only finds views in the inflated layout.
		setContentView(R.layout.new_a_version_selector);
		this.context = context;
		this.cache = ACache.get(context);
		this.listener = listener;
		this.forceUpdate = forceUpdate;
		this.updateInfo = ui;
		initViews();
		// Runs after initViews, so its linked text replaces the plain description set there.
		showDescription();
		bindListeners();
	}

	/**
	 * Calendar months are zero-based, hence the +1; fields are not zero-padded. The format must
	 * match VersionCheck.getCurrentDate because both build the same skip key.
	 */
	private String getCurrentDate() {
		Calendar cal = Calendar.getInstance();
		return cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DATE);
	}

	/**
	 * 绑定事件监听器
	 */
	private void bindListeners() {

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If the permission check fails, nothing else happens and the dialog stays open
				// for another tap.
				if (PhoneRightsUtils.checkStorageAndNotificationPermission((Activity) context)) {
					// The listener runs while the dialog is still showing; dismiss follows.
					listener.onConfirm();
					dismiss();
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A declined mandatory update closes the dialog, logs out, finishes the tracked
				// activities and kills the process.
				if (forceUpdate) {
					dismiss();
					LoginUtil.logout("no");
					ActivityManager.finishActivities();
					android.os.Process.killProcess(android.os.Process.myPid());
				} else {
					// An optional update that is declined records a skip for today and may start a
					// background download.
					downloadIfWifi();
				}
			}
		});
	}

	/**
	 * 初始化对话框界面
	 */
	private void initViews() {
		okButton = (LinearLayout) findViewById(R.id.ll_button_ok);
		cancelButton = (LinearLayout) findViewById(R.id.ll_button_cancel);
		descView = (TextView) findViewById(R.id.soft_update_des);
		descView.setMovementMethod(ScrollingMovementMethod.getInstance());
		infoView = (TextView) findViewById(R.id.soft_update_info);
		// Forced mode drops the connection at once, hides the cancel button, relabels both buttons
		// and always shows the notes block.
		if (forceUpdate) {
			LoginUtil.logoutConnection(context);
			((TextView) findViewById(R.id.soft_update_later)).setText(R.string.exit);
			cancelButton.setVisibility(View.GONE);
			((TextView) findViewById(R.id.soft_update_updatebtn)).setText(R.string.update_now);
			infoView.setVisibility(View.VISIBLE);
			descView.setVisibility(View.VISIBLE);
			infoView.setText(R.string.update_content);
			descView.setText(updateInfo.getDescs());
		} else {
			// For an optional update with empty notes, both text views are hidden; otherwise the
			// notes are shown and infoView keeps its layout visibility.
			if (StringUtils.isEmpty(updateInfo.getDescs())) {
				infoView.setVisibility(View.GONE);
				descView.setVisibility(View.GONE);
			} else {
				descView.setVisibility(View.VISIBLE);
				infoView.setText(R.string.update_content);
				descView.setText(updateInfo.getDescs());
			}
		}
		((TextView) findViewById(R.id.soft_update_title)).setText(context.getString(R.string.new_version_found_prefix, updateInfo.getVer()));
	}

	private void downloadIfWifi() {
		if (PhoneRightsUtils.checkStorageAndNotificationPermission((Activity) context)) {
			// The key has the form "<ver>_temp_<date>". VersionCheck.isVersionSkipped reads the
			// same key, which suppresses the automatic prompt for this version for the rest of the
			// day.
			cache.put(updateInfo.getVer() + "_temp_" + getCurrentDate(), "true");
			// A download is set up only when silent download is enabled and the network type is
			// "WIFI". If DownloadDialog reports a download in progress, the method returns before
			// dismiss and the dialog stays open.
			if (VersionInfoUtils.getInstance().isSilenceDownload() && "WIFI".equals(LoginUtil.GetNetworkType())) {
				if (DownloadDialog.downloading) {
					return;
				} else {
					new DownloadAppTask(updateInfo.getUrl(), "", context).setVersionKey(updateInfo.getVer());
				}
			}
			dismiss();
		}
	}


	/**
	 * 显示描述信息
	 */
	public void showDescription() {
		// Newlines become <br> so Html.fromHtml keeps the line breaks. getDescs must not be null
		// here.
		Spannable text = (Spannable) Html.fromHtml(updateInfo.getDescs().replace("\n", "<br>"));
		URLSpan[] urls = text.getSpans(0, text.length(), URLSpan.class);
		SpannableStringBuilder style = new SpannableStringBuilder(text);
		// Removes every span from the copy, so only the MyURLSpan links added below carry over and
		// any other HTML styling is dropped.
		style.clearSpans();
		// 循环遍历并显示
		for (URLSpan url : urls) {
			MyURLSpan myURLSpan = new MyURLSpan(context, url.getURL());
			// Link positions are read from the original text, which still has its spans.
			style.setSpan(myURLSpan, text.getSpanStart(url), text.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		descView.setText(style);
		// Replaces the ScrollingMovementMethod set in initViews so that the links respond to taps.
		descView.setMovementMethod(LinkMovementMethod.getInstance());
		Linkify.addLinks(descView, Linkify.ALL);
	}



	@Override
	public void dismiss() {

		// Set before super.dismiss so that VersionCheck.showUpdateDialog can show another prompt
		// once this one closes.
		VWeChatApplication.getInstance().setNeedDialog(true);
		super.dismiss();
	}

	/**
	 * 点击对话框监听类
	 *
	 */
	public interface PriorityListener {
		/**
		 * 当点击确定按钮时触发
		 */
		public void onConfirm();

	}
}
