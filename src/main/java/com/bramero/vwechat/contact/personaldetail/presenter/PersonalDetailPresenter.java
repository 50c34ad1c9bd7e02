/*
 * Presents one contact's detail screen. The constructor loads the contact from the model and
 * closes the screen if there is none. Otherwise it filters the contact's fields by visibility
 * rule, pushes state to the view and builds the department path. The view then calls public
 * methods to chat, send SMS, share to WeChat, copy links, show the avatar or save the contact.
 * These methods read the shared fieldList, deptPath and deptName set up during construction. A
 * VOIP meeting is started by polling on a background thread and then handing the result to a
 * Handler on the presenter's thread.
 */
package com.bramero.vwechat.contact.personaldetail.presenter;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.chatgroup.icon.view.GroupBigheadImgActivity;
import com.bramero.vwechat.contact.personaldetail.bean.ReserveFieldforPerson;
import com.bramero.vwechat.contact.personaldetail.model.IPersonalDetailModel;
import com.bramero.vwechat.contact.personaldetail.model.PersonalDetailModel;
import com.bramero.vwechat.contact.personaldetail.view.IPersonalDetailView;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.netty.util.IMUtil;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.im.detail.MsgDetailActivity;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.voip.voipselect.view.impl.VoipSelectActivity;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.util.VoipUseUtil;
import com.bramero.vwechat.view.CallMeetingUtil;
import com.rennodor.utils.StringUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class PersonalDetailPresenter implements IPersonalDetailPresenter {

	private final Activity activity;
	private final IPersonalDetailView view;
	private final WeixinInfo weixinInfo;
	private final IPersonalDetailModel model;
	int ruleType=0;
	List fieldList = new ArrayList();
	List deptList=new ArrayList();
	String deptPath="";
	String deptName="";
	boolean fromQrCode = false;
	LoadingDialog loadingDialog;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the presenter, so
	 * messages posted from the polling thread are handled there. msg.obj carries the Context to
	 * use.
	 */
	final Handler handler=new Handler() {  
		public void handleMessage (Message msg) {     
			switch(msg.what){
				case 1:
					ArrayList<String> adminNums = new ArrayList<String>();
					List<String> adminNames = new ArrayList<String>();
					adminNums.clear();
					adminNums.add(weixinInfo.getTelNum());
					adminNames.clear();
					// Each meeting invitee is encoded as "name#tel#id##", and the title part as
					// "name#tel,". Both lists hold only this one contact.
					adminNames.add(weixinInfo.getMemberName()+"#"+weixinInfo.getTelNum()+"#"+weixinInfo.getId()+"##");
					if (VoipUseUtil.isVoipEnabled()) {
						VoipUseUtil.startMeeting(((Context)msg.obj), VoipSelectActivity.class, LoginUtil.getLN(((Context)msg.obj)), weixinInfo.getMemberName()+"#"+weixinInfo.getTelNum()+",", adminNums);
						CallMeetingUtil.getInstance().setContactAvatars(adminNames);
					}
					break;
				case 2:
					Toast.makeText((Context)msg.obj, R.string.conference_call_login_failed, Toast.LENGTH_SHORT).show();
					break;
				case 4:
				    Toast.makeText((Context)msg.obj, R.string.network_error_check_connection,
				            Toast.LENGTH_SHORT).show();
				    break;
			}
		}  
	};
	
	/**
	 * Shows the conference-login dialog and polls every 500 ms for up to 8 seconds until VOIP is
	 * enabled; the handler then starts the meeting (1) or shows the failure toast (2).
	 */
	void connectVoipMeeting(final Context context) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingDialog = new LoadingDialog(context, R.style.dialogNeed, "电话会议正在登录中...");
				loadingDialog.setCancelable(false);
				loadingDialog.show();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				long startTime = System.currentTimeMillis();
				// The loop exits when VOIP becomes enabled or 8000 ms pass. For example, if VOIP
				// turns on at 1.2 s, checks run at 0, 0.5, 1.0 and 1.5 s, and the loop ends after
				// the 1.5 s check.
				while (System.currentTimeMillis() - startTime < 1000 * 8 && !VoipUseUtil.isVoipEnabled()) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// VOIP is checked again after the wait.
				Message msg = new Message();
				// The state is read once more after the wait, so a timeout that coincides with
				// enabling still starts the meeting.
				msg.what = VoipUseUtil.isVoipEnabled() ? 1 : 2;
				msg.obj = context;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Instance field initializers, including weixinService, inviteText and appShareText, run
	 * before this body, so loadDeptInfo can use the service here. Filtering must come before
	 * initViews and updateFieldList so the view gets only the allowed fields. loadDeptInfo fills
	 * deptPath and deptName before any share or SMS text is built.
	 */
	public PersonalDetailPresenter(Activity activity, IPersonalDetailView view) {
		this.activity = activity;
		this.view = view;
		model = new PersonalDetailModel(activity);
		fromQrCode = activity.getIntent().getBooleanExtra("qrFlag", false);
		weixinInfo = model.getWeixinInfo();
		// A null contact leaves fieldList empty and the department state unset. finish() only
		// schedules the close.
		if (weixinInfo == null) {
			Toast.makeText(activity, "该用户已注销", Toast.LENGTH_LONG).show();
			activity.finish();
		} else {
			fieldList = model.getFilledFields();
			ruleType = LoginUtil.getRuleInfo(weixinInfo.getCorpId(), weixinInfo.getRoleAuth(), weixinInfo.getVisitAuth(), weixinInfo);
			filterFieldsByRule(ruleType);
			initViews();
			loadDeptInfo();
			updateFieldList();
			shareUrl = URLConnect.getShareUrl(activity);
			checkEmptyFields();
		}
	}

	private void initViews() {
		// 设置是否为收藏联系人
		boolean isCollect = !LoginUtil.getCorpID().equals(weixinInfo.getCorpId()) ||
				weixinInfo.getTelNum().equals(LoginUtil.getLN(activity)) ||
				VWeChatApplication.getInstance().getSpUtil().isCommonContact(weixinInfo.getId());
		// The contact counts as collected when they belong to another corporation, are the
		// signed-in user, or are already stored as a common contact locally.
		view.onFriendAdded(isCollect);

		view.setFavoriteState(ruleType == 0);
		// Buttons stay enabled for other corporations and for the user themself. Within the same
		// corporation, they are enabled only while activation is empty or "0". That is exactly the
		// case updateStatus below treats as inactive.
		view.setButtonsEnabled(!LoginUtil.getCorpID().equals(weixinInfo.getCorpId()) ||
				weixinInfo.getTelNum().equals(LoginUtil.getLN(activity)) ||
				StringUtils.isEmpty(weixinInfo.getActivation()) ||
				"0".equals(weixinInfo.getActivation()));
		view.setRefreshing(LoginUtil.getCorpID().equals(weixinInfo.getCorpId()));
		view.updateStatus(!StringUtils.isEmpty(weixinInfo.getActivation()) && !"0".equals(weixinInfo.getActivation()), ruleType);
	}

	private void filterFieldsByRule(int ruleType) {
		// Rules 1 to 3 apply only when the contact isn't the signed-in user, compared by phone
		// number against LoginUtil.getLN. A contact opened from a QR code skips the rules.
		// Instead, the "短号" field is removed for a known corporation other than the user's own.
		if (!fromQrCode) {
			// 根据规则删除字段
			if (ruleType == 1 && !weixinInfo.getTelNum().equals(LoginUtil.getLN(activity))) {
				// 隐藏手机
				for (int i = 0; i < fieldList.size(); i++) {
					// Names are matched exactly here, unlike the substring checks in the adapter.
					// Only the first match is removed.
					if (((ReserveFieldforPerson)fieldList.get(i)).getReserveName().equals("手机")) {
						fieldList.remove(i);
						break;
					}
				}
			}
			if (ruleType == 2 && !weixinInfo.getTelNum().equals(LoginUtil.getLN(activity))) {
				// 全部隐藏
				fieldList.clear();
			}
			// finish() doesn't stop the constructor, so the remaining setup still runs before the
			// screen closes.
			if (ruleType == 3 && !weixinInfo.getTelNum().equals(LoginUtil.getLN(activity))) {
				// 全部隐藏
				view.showToast("此成员已隐藏");
				activity.finish();
			}
		} else {
			if (weixinInfo.getCorpId() != null && !LoginUtil.getCorpID().equals(weixinInfo.getCorpId())) {
				// 不是自己的企业，删除"短号"
				for (int i = 0; i < fieldList.size(); i++) {
					if (((ReserveFieldforPerson)fieldList.get(i)).getReserveName().equals("短号")) {
						fieldList.remove(i);
						break;
					}
				}
			}
		}
	}

	private void checkEmptyFields() {
		// This only ever enables delete: for an outside contact with no visible fields.
		if (!LoginUtil.getCorpID().equals(weixinInfo.getCorpId()) && fieldList.size() == 0) {
			view.setDeleteEnabled(true);
		}
	}

	private void openMsgDetail() {
		Intent intent = new Intent(activity, MsgDetailActivity.class);
		// CLEAR_TOP reuses an existing chat screen on the back stack instead of stacking a second
		// one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("taskId", IMUtil.toSessionKey(weixinInfo.getId()));
		intent.putExtra("taskName", weixinInfo.getMemberName());
		intent.putExtra("taskPhone", weixinInfo.getId());
		intent.putExtra("type", "1");
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_in, R.anim.push_out);
	}

	private IWXAPI wxApi;
	private void shareTextToWeChat() {
		wxApi = WXAPIFactory.createWXAPI(activity, activity.getResources().getString(R.string.WX_APP_ID), false);
		wxApi.handleIntent(activity.getIntent(), shareHandler);
		wxApi.registerApp(activity.getResources().getString(R.string.WX_APP_ID));
		if (wxApi.isWXAppInstalled()) {
			String pName = weixinInfo.getMemberName();
			String pDuty = weixinInfo.getDuty();

			String des = "";
			// Each part ends in "\r\n" and is added only when non-empty. With an empty duty, only
			// the name line appears.
			if (!pName.isEmpty()) des += "姓名 ：" + pName + "\r\n";
			if (!pDuty.isEmpty()) des += "职位 ：" + pDuty + "\r\n";

			WXTextObject textObj = new WXTextObject();
			// QR-opened contacts share text built with the single department name. Others use the
			// full "/"-joined path.
			if (fromQrCode) {
				textObj.text = model.buildShareText(fieldList, deptName);
			} else {
				textObj.text = model.buildDetailText(fieldList, deptPath);
			}

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObj;
			msg.description = des;

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.message = msg;
			req.scene = 0;
			wxApi.sendReq(req);
		} else {
			view.showToast(activity.getString(R.string.please_install_wechat));
		}
	}

	public void sendInviteSms() {
		String content = "正在参加" + VWeChatApplication.getApplication().getString(R.string.app_name)
				+ "邀请有礼活动，邀您一起注册"
				+ VWeChatApplication.getApplication().getString(R.string.app_name) + "，分享链接 "
				+ shareUrl + "4&vo=0";
		// The inviting member's name, looked up by their own member id, is prefixed in 【】. The
		// link suffix "4&vo=0" is appended to shareUrl with no separator.
		content = "您的好友【" + weixinService.getWeixinMenberNameByID(LoginUtil.getMemberID(activity), activity) + "】" + content;
		sendSms(content, true);
	}

	public void sendSms(String content, boolean toClient) {
		String phone = "";
		if (toClient) {
			phone = weixinInfo.getTelNum();
		}
		// With toClient false, the URI is just "smsto:", so the composer opens without a
		// recipient. sendDetailSms relies on this. A missing SMS app only prints the exception.
		String smsToUri = "smsto:" + phone;
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse(smsToUri));
		intent.putExtra("sms_body", content);
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	WeixinService weixinService=new WeixinService();
	public void updateFieldList() {
		view.showMembersList(fieldList, weixinInfo);
		// Only an empty list marks loading finished here.
		if (fieldList.size() == 0) {
			view.setLoadingFinished(true);
		}
	}

	public void loadDeptInfo() {
		view.showEditedInfo(weixinInfo);
		view.showWeixinInfo(weixinInfo);

		deptList.clear();
		deptList=weixinService.getAllSuperDeptbyMemberID(weixinInfo.getId());
		// Index 0 is used as the member's own department. Higher indices are prepended in reverse.
		// For a list [A, B, C], deptPath becomes "C/B/A" and deptName "A". The text is appended to
		// deptPath, which starts empty.
		for (int i = deptList.size() - 1 ; i > 0; i--) {
			deptPath += ((BaseContactBean)deptList.get(i)).getName() + "/";
		}
		deptPath += ((BaseContactBean)deptList.get(0)).getName();

		deptName = ((BaseContactBean)deptList.get(0)).getName();
		view.showList(deptList);
		view.showRemark(weixinInfo);
	}

	public void saveToCommonContacts() {
		model.saveNumToCommon(saveListener);
	}

	public void refreshContactInfo() {
		model.addToContacts();
	}

	public void openChat() {
		// A local broadcast with type 4 goes out before the chat screen opens, so in-app receivers
		// are told first.
		Intent intent = new Intent("com.bramero.vwechat.V1");
		intent.putExtra("type", 4);
		LocalBroadcastManager
				.getInstance(activity).sendBroadcast(intent);
		openMsgDetail();
	}

	private final IRequestListener saveListener = new IRequestListener() {

		@Override
		public void onFailed(Object o) {
			view.showProgress(false);
			view.showToast("添加失败");
		}

		@Override
		public void onSuccess(Object o) {
			view.showProgress(false);
			String jsonString = (String) o;
			try {
				JSONObject jsonObject = JSON.parseObject(jsonString);
				String status = jsonObject.getString("response_code");
				// Only response_code "0000" counts as success. It also records the id locally, so
				// initViews marks the contact collected next time. Malformed JSON shows the
				// server-error toast instead.
				if ("0000".equals(status)) {
					view.showToast("添加成功");
					VWeChatApplication.getInstance().getSpUtil().addCommonContact(weixinInfo.getId());

					view.onFriendAdded(true);
				} else {
					view.showToast("添加失败");
				}
			} catch (Exception e) {
				view.showToast("服务器响应异常");
			}
		}
	};

	public WeixinInfo getWeixinInfo(){
		return weixinInfo;
	}

	@Override
	public void onCreateHook() {

	}

	IWXAPIEventHandler shareHandler = new IWXAPIEventHandler() {
		@Override
		public void onReq(BaseReq baseReq) {

		}

		@Override
		public void onResp(BaseResp baseResp) {
			// Only these three result codes show a toast. Any other code is ignored.
			switch (baseResp.errCode) {
				case BaseResp.ErrCode.ERR_OK:
					view.showToast("分享成功");
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					view.showToast("取消分享");
					break;

				case BaseResp.ErrCode.ERR_AUTH_DENIED:
					view.showToast("分享被拒绝");
					break;
			}
		}
	};

	String shareUrl;
	public void sendAppInviteSms() {
		String content = inviteText + "\r\n" + appShareText + "分享链接" + URLConnect.getNewShareUrl("4", "3");
		sendSms(content, true);
	}

	public void openEditView(){
		view.showContactDetail(weixinInfo);
	}

	/**
	 * Built once, when the presenter is created, from the signed-in user's name at that moment.
	 */
	String inviteText = LoginUtil.getLNName() + "邀请你共同使用" + VWeChatApplication.getApplication().getString(R.string.app_name) + "！";
	String appShareText = "下载“" + VWeChatApplication.getApplication().getString(R.string.app_name) + "发现更多移动办公轻应用";
	IWXAPIEventHandler inviteHandler = new IWXAPIEventHandler() {
		@Override
		public void onReq(BaseReq baseReq) {

		}

		@Override
		public void onResp(BaseResp baseResp) {
			switch (baseResp.errCode) {
				case BaseResp.ErrCode.ERR_OK:
					view.showToast("邀请成功");
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					view.showToast("邀请失败");
					break;

				case BaseResp.ErrCode.ERR_AUTH_DENIED:
					view.showToast("邀请被拒绝");
					break;
			}
		}
	};
	/**
	 * 分享至微信
	 */
	public void shareWebpageToWeChat(int type, String selected) {
		IWXAPI api = WXAPIFactory.createWXAPI(activity, activity.getResources().getString(R.string.WX_APP_ID), false);
		api.handleIntent(activity.getIntent(), inviteHandler);
		api.registerApp(activity.getResources().getString(R.string.WX_APP_ID));
		if (!api.isWXAppInstalled()) {
			view.showToast(activity.getString(R.string.please_install_wechat));
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		// Type 1 and other types use different link codes, "1" and "2". Only the non-1 case adds
		// appShareText as the description. An empty selected falls back to the app name as the
		// title.
		if (type == 1) {
			webpage.webpageUrl = URLConnect.getNewShareUrl("1", "3");
			if (TextUtils.isEmpty(selected) || "".equals(selected)) {
				msg.title = activity.getString(R.string.app_name);
			} else {
				msg.title = selected;
			}
		} else {
			if (TextUtils.isEmpty(selected) || "".equals(selected)) {
				msg.title = activity.getString(R.string.app_name);
			} else {
				msg.title = selected;
			}
			webpage.webpageUrl = URLConnect.getNewShareUrl("2", "3");
			msg.description = appShareText;
		}
		msg.setThumbImage(BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_v));
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// The scene is the session scene only when type equals WXSceneSession. Any other type
		// shares to the timeline.
		req.scene = type == SendMessageToWX.Req.WXSceneSession ? SendMessageToWX.Req.WXSceneSession: SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}

	public void sendDetailSms() {
		String content = model.buildDetailText(fieldList, deptPath);
		sendSms(content, false);
	}

	@SuppressWarnings("deprecation")
	public void copyShareUrl() {
		ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// Link code "5" marks a copied link, alongside codes "1", "2" and "4" used by the other
		// share paths.
		clip.setText(URLConnect.getNewShareUrl("5", "3")); // 复制
		view.showToast("复制成功");
	}

	public void shareTextByWeChat() {
		shareTextToWeChat();
	}

	public void showAvatar() {
		// No screen opens for a null or empty avatar.
		if (weixinInfo.getAvatar() != null && !weixinInfo.getAvatar().isEmpty()) {
			Intent intent = new Intent(activity, GroupBigheadImgActivity.class);
			intent.putExtra("avater", weixinInfo.getAvatar());
			activity.startActivity(intent);
		}
	}
}
