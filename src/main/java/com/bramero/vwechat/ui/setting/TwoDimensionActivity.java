/*
 * Shows a share screen that renders a QR code and offers WeChat timeline, SMS and clipboard
 * sharing of one invitation link. onCreate first loads shareUrl from URLConnect, then builds the
 * QR code on a worker thread, binds the views and attaches click handlers. Each channel appends
 * its own digit to shareUrl before sending it, and WeChat outcomes are reported as toasts through
 * onResp. No handler checks whether the QR code has loaded; they all use shareUrl as set in
 * onCreate.
 */
package com.bramero.vwechat.ui.setting;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.libzxing.zxing.encoding.EncodingUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 功能简介：分享二维码界面及功能
 */
public class TwoDimensionActivity extends BaseActivity implements IWXAPIEventHandler {

	/**
	 * Read once at class load from the application's name; it must stay declared above the two
	 * static strings that use it.
	 */
	private static final String sharePreName = VWeChatApplication.getApplication().getString(R.string.app_name);
	
	private ImageView qrCodeImage;
	private ImageView weixin2Button;
	private ImageView sendMsgButton;
	private ImageView copyButton;
	private LinearLayout cancelLayout;
	
	private LinearLayout moreLayout;
	private TextView titleView;
	
	/**
	 * Created in loadQrCode, which onCreate runs before any button can be clicked.
	 */
	private IWXAPI wxApi;
	
	/**
	 * Set in onCreate from URLConnect before loadQrCode reads it; channels append suffixes 2, 4, 5
	 * and 6.
	 */
	String shareUrl = "";
	Context context = this;

	/**
	 * For timeline shares this text is both title and description; other scenes use shareTitle as
	 * the title.
	 */
	public static final String shareDescription =sharePreName + "邀请有礼，流量红包任你领。您的好友正在参加" + sharePreName + "邀请有礼活动 ，邀您一起注册" + sharePreName + "！";
	public static final String shareTitle =sharePreName + "邀请有礼";

	/**
	 * 加载二维码
	 */
	private void loadQrCode() {
		// 通过WXAPIFactory工厂获取IWXApI的实例
		wxApi = WXAPIFactory.createWXAPI(TwoDimensionActivity.this, getResources().getString(R.string.WX_APP_ID), false);
		// Passes the launching intent to the SDK so that a WeChat response in it reaches onResp.
		wxApi.handleIntent(getIntent(), this);
		// 将该app注册到微信
		wxApi.registerApp(getResources().getString(R.string.WX_APP_ID));
		
		new Thread(new Runnable() {  
            @Override  
            public void run() {  
            	// Encodes shareUrl with suffix 6 into a 500x500 bitmap with icon_share as the
            	// logo; this runs off the main thread.
            	final Bitmap qrBitmap = EncodingUtils.createQRCode(shareUrl + "6", 500, 500, BitmapFactory
            			.decodeResource(getResources(), R.drawable.icon_share));
            	if (qrBitmap != null) {
            		// The ImageView is updated only on the UI thread.
            		TwoDimensionActivity.this.runOnUiThread(new Runnable() {
            			@Override
        				public void run() {
        					qrCodeImage.setImageBitmap(qrBitmap);
        				}
        			});
            	} else {
            		// When encoding returns null, no image is set and only a failure toast is
            		// shown.
            		showToast("二维码生成失败！");
            	}
            }
        }).start();
	}

	/**
	 * 绑定各处点击监听事件
	 */
	private void bindClickListeners() {
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 分享到朋友圈
		weixin2Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Scene 1 becomes the WeChat timeline inside shareWebpageToWeixin.
				shareWebpageToWeixin(1, shareUrl + "2");
			}
		});

		// 短信分享
		sendMsgButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new MyAlertDialog.Builder(context);
				builder.setTitle(getString(R.string.friendly_reminder));

				// The dialog cannot be cancelled, so the user must answer yes or no before an SMS
				// is composed.
				builder.setMessage(getString(R.string.sms_charge_notice)).setCancelable(
						false).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						WeixinService weixinDb = new WeixinService();
						String name = weixinDb.getWeixinMenberNameByID(LoginUtil.getMemberID(context), context);
						// The member's name and the app name are placed into the text, with the
						// link carrying suffix 4.
						sendSms("您的好友【" + name + "】正在参加" + sharePreName + "邀请有礼活动，邀您一起注册" + sharePreName + "，分享链接 "
								+ shareUrl + "4");
						dialog.dismiss();
					}
				}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						dialog.dismiss();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		// 复制链接
		copyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies the link with suffix 5 right away, without waiting for the QR code.
				copyToClipboard(shareUrl + "5");
			}
		});
	}

	/**
	 * 加载控件
	 */
	private void initViews() {
		qrCodeImage = (ImageView) findViewById(R.id.share_qr_code);
		weixin2Button = (ImageView) findViewById(R.id.share_weixin2);
		sendMsgButton = (ImageView) findViewById(R.id.share_sendmsg);
		copyButton = (ImageView) findViewById(R.id.share_copy);
		cancelLayout = (LinearLayout) findViewById(R.id.ll_cancel);
		
		moreLayout = (LinearLayout) findViewById(R.id.ll_more);
		// The extra share row stays hidden on this screen.
		moreLayout.setVisibility(View.GONE);
		
		titleView = (TextView) findViewById(R.id.txt_title);
		titleView.setText(getString(R.string.invite_friends));
	}

	/**
	 * 微信分享功能实现
	 * @param scene
	 * @param url
	 */
	private void shareWebpageToWeixin(int scene, String url) {
		// Without WeChat installed, the method only shows an install prompt.
		if (wxApi.isWXAppInstalled()) {
			
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;

			WXMediaMessage msg = new WXMediaMessage(webpage);
			
			// Scene 1 repeats the description as the title; other scenes use the fixed shareTitle.
			if (scene == 1) {
				msg.title = shareDescription;
				msg.description = msg.title;
			} else {
				msg.title = shareTitle;
				msg.description = shareDescription;
			}

			Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share);
			msg.setThumbImage(thumb);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// Tags the request with the current time in milliseconds as its transaction string.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			// Only 0 selects a chat session; 1 and any other value select the timeline.
			req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
			wxApi.sendReq(req);
		} else {
			showToast(getString(R.string.please_install_wechat));
		}
	}

	/**
	 * 复制到剪切板
	 * @param text
	 */
	@SuppressWarnings("deprecation")
	void copyToClipboard(String text) {
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// Uses the deprecated text-only setText, which the method's annotation suppresses.
		cm.setText(text);
		showToast("复制成功");
	}

	/**
	 * 短信分享
	 * @param body
	 */
	public void sendSms(String body) {
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		// The sms_body extra with the mms-sms type prefills the message in the opened messaging
		// app.
		sendIntent.putExtra("sms_body", body);
		sendIntent.setType("vnd.android-dir/mms-sms");
		startActivity(sendIntent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_info_activity);
		// Must run before loadQrCode, which encodes shareUrl immediately.
		shareUrl = URLConnect.getShareUrl(this);
		// Starts the worker thread before initViews assigns qrCodeImage; the bitmap is applied
		// later through runOnUiThread.
		loadQrCode();
		initViews();
		bindClickListeners();
	}

	@Override
	public void onResp(BaseResp resp) {
		// Shows a toast for cancel, denial and success; sent-failed and unlisted codes are silent.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			showToast("取消分享");
			break;
		case BaseResp.ErrCode.ERR_SENT_FAILED:
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			showToast("分享被拒绝");
			break;
		case BaseResp.ErrCode.ERR_OK:
			showToast("分享成功");
			break;
		}
	}

	/**
	 * Incoming requests from WeChat are ignored.
	 */
	@Override
	public void onReq(BaseReq req) {
	}
}
