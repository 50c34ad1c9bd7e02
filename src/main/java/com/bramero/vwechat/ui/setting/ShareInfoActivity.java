/*
 * Shows an invitation screen whose QR code and share buttons all carry one link that is fetched
 * from the server. onCreate reads deptId, starts the link request, and then binds the views and
 * click handlers. On success, the callback builds shareUrl from the returned text, the member ID
 * and deptId, then renders the QR code on a worker thread. The QR image's tag works as a ready
 * flag: it is set to 1 only after the bitmap is shown, and every share button except cancel does
 * nothing while the tag is null. Each channel appends its own digit to shareUrl, and WeChat
 * results come back through onResp.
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
import android.widget.Toast;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.rennodor.libzxing.zxing.encoding.EncodingUtils;
import com.rennodor.utils.StringUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 分享邀请界面
 */
public class ShareInfoActivity extends BaseActivity implements IWXAPIEventHandler {

	/**
	 * Read once when the class loads, so the application instance must exist by then; it must stay
	 * declared before the two static strings below that use it.
	 */
	private static final String sharePreName = VWeChatApplication.getApplication().getString(R.string.app_name);
	
	private ImageView qrCodeImage;
	private ImageView weixin2Button;
	private ImageView sendMsgButton;
	private ImageView copyButton;
	private LinearLayout cancelLayout;
	
	private ImageView systemShareButton;
	
	private LinearLayout moreLayout;
	private TextView titleView;
	
	/**
	 * Created and registered in initShareData; shareWebpageToWeixin calls methods on it, so
	 * initShareData must run before any WeChat share.
	 */
	private IWXAPI wxApi;
	
	/**
	 * Empty until onSuccess fills it. It then ends in "&s=", so each channel completes it by
	 * appending one digit.
	 */
	String shareUrl = "";
	String deptId;
	/**
	 * Used as the Context for dialogs, the name lookup and the member-ID lookup inside the
	 * anonymous listeners.
	 */
	Context context = this;

	/**
	 * Timeline shares use shareDescription as both title and description; other WeChat scenes
	 * prefix shareTitle with the member's name, and the system share uses shareTitle as the
	 * subject.
	 */
	public static final String shareDescription ="请下载【" + sharePreName + "】app，我在【" + sharePreName + "】等你！";
	public static final String shareTitle ="邀请你共同使用" + sharePreName + "！";

	/**
	 * 拼接分享内容，加载分享二维码
	 */
	private void initShareData() {
		// 通过WXAPIFactory工厂获取IWXApI的实例
		wxApi = WXAPIFactory.createWXAPI(ShareInfoActivity.this, getResources().getString(R.string.WX_APP_ID), false);
		// Hands the launching intent to the SDK so that a WeChat response carried by it is
		// delivered to onResp.
		wxApi.handleIntent(getIntent(), this);
		// 将该app注册到微信
		wxApi.registerApp(getResources().getString(R.string.WX_APP_ID));
		
		// 请求二维码参数
		CommonReq.getInstance(this).reqH5SSOToken(4, LoginUtil.getLN(), new CommonReq.ResultCallbackMore() {

			@Override
			public void onLoadingStart() {
				// The base-class loading dialog covers the request; onLoadingStop dismisses it.
				showLoadingDialog();
			}

			@Override
			public void onLoadingStop() {
				dismissLoadingDialog();
			}

			@Override
			public void onError(int errorType) {
				// On error, only a toast is shown; shareUrl stays empty and the tag stays null, so
				// the gated share buttons stay inert.
				runOnUiThread(() -> showRequestFailed());
			}

			@Override
			public void onSuccess(int interfaceType, String result, String errorCode) {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				// Takes the text after the first "t=" as the expiry. For example, "a?x=1&t=123"
				// splits into "a?x=1&" and "123", giving date "123"; with no "t=" the date stays
				// empty.
				String[] tempStr = result.split("t=");
				String date = "";
				if (tempStr.length > 1) {
					date = tempStr[1];
				}
				// The full result, t parameter included, is kept. For example, result "h?t=123"
				// with member 7 and deptId 9 gives "h?t=123&u=7&d=9&s="; a null deptId is
				// concatenated as "d=null".
				shareUrl = result + "&u=" + LoginUtil.getMemberID() + "&d=" + deptId + "&s=";
				final String scanTime = date;
				// QR encoding and bitmap decoding run off the main thread; showQrCode posts every
				// view change back through runOnUiThread.
				new Thread(() -> showQrCode(scanTime, format)).start();
			}

			/**
			 * 根据参数生成二维码，加载二维码
			 * @param scanTime
			 * @param format
			 */
			private void showQrCode(String scanTime, SimpleDateFormat format) {
				// Encodes shareUrl with suffix 6 into a 500x500 bitmap with icon_v as the embedded
				// logo; a null return means encoding failed.
				Bitmap qrBitmap = EncodingUtils.createQRCode(shareUrl + "6", 500, 500,
						BitmapFactory.decodeResource(getResources(), R.drawable.icon_v));
				if (qrBitmap != null) {
					runOnUiThread(() -> {
						qrCodeImage.setImageBitmap(qrBitmap);
						// Marks the QR code as loaded, which unlocks the share buttons that check
						// this tag.
						qrCodeImage.setTag(1);
						// scanTime must be all digits for parseLong; it is read as epoch
						// milliseconds and formatted as yyyy-MM-dd.
						String time = StringUtils.isNotEmpty(scanTime) ? format.format(new Date(Long.parseLong(scanTime))) : "";
						if (StringUtils.isNotEmpty(time)) {
							findViewById(R.id.scan_time).setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.scan_time)).setText(getString(R.string.valid_until) + time);
						} else {
							findViewById(R.id.scan_time).setVisibility(View.GONE);
						}
					});
				} else {
					runOnUiThread(() -> {
						// On failure, the expiry line is hidden and the tag stays null, so the
						// share buttons stay disabled.
						findViewById(R.id.scan_time).setVisibility(View.GONE);
						showQrError();
					});
				}
			}

			private void showRequestFailed() {
				Toast.makeText(ShareInfoActivity.this, getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
			}

			private void showQrError() {
				showToast("二维码生成失败！");
			}
		});
	}

	/**
	 * 绑定各处点击监听事件
	 */
	private void bindClickListeners() {
		// Cancel is the only button that works before the QR code has loaded.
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
				// Scene 1 maps to the WeChat timeline in shareWebpageToWeixin; the loaded check
				// happens there instead of here.
				shareWebpageToWeixin(1, shareUrl + "2");
			}
		});

		// 短信分享
		sendMsgButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing until showQrCode has set the tag, so an empty shareUrl is never
				// sent.
				if (qrCodeImage.getTag() != null) {
					AlertDialog.Builder builder = new MyAlertDialog.Builder(context);
					builder.setTitle(getString(R.string.friendly_reminder));

					// Not cancelable, so back or an outside tap cannot dismiss it; the user must
					// pick yes or no.
					builder.setMessage(getString(R.string.invite_sms_charge)).setCancelable(
							false).setPositiveButton(getString(R.string.common_yes), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							WeixinService weixinDb = new WeixinService();
							// Looks up the current member's display name to personalise the SMS
							// text.
							String name = weixinDb.getWeixinMenberNameByID(LoginUtil.getMemberID(context), context);
							sendSms("您的好友【" + name + "】邀请您下载"
									+ VWeChatApplication.getApplication().getString(R.string.app_name) +"，分享链接 " + shareUrl + "4");
							dialog.dismiss();
						}
					}).setNegativeButton(getString(R.string.common_no), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							dialog.dismiss();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		});

		// 复制链接
		copyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (qrCodeImage.getTag() != null) {
					// Copies the link with suffix 5, but only once the QR code has loaded.
					copyToClipboard(shareUrl + "5");
				}
			}
		});

		// 更多分享，系统的分享
		systemShareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (qrCodeImage.getTag() != null) {
					shareTextBySystem();
				}
			}
		});
	}

	/**
	 * 绑定各个控件
	 */
	private void initViews() {
		qrCodeImage = (ImageView) findViewById(R.id.share_qr_code);
		// Starts as null so all gated share buttons stay inert until the QR code is shown.
		qrCodeImage.setTag(null);
		weixin2Button = (ImageView) findViewById(R.id.share_weixin2);
		sendMsgButton = (ImageView) findViewById(R.id.share_sendmsg);
		copyButton = (ImageView) findViewById(R.id.share_copy);
		//更多分享
		systemShareButton = (ImageView) findViewById(R.id.share_system);
		cancelLayout = (LinearLayout) findViewById(R.id.ll_cancel);
		
		moreLayout = (LinearLayout) findViewById(R.id.ll_more);
		// The extra share row is hidden on this screen.
		moreLayout.setVisibility(View.GONE);
		
		titleView = (TextView) findViewById(R.id.txt_title);
		titleView.setText(getString(R.string.invite_friends));
	}

	/**
	 * 选择系统可以分享到的App
	 */
	private void shareTextBySystem() {
		try {
			WeixinService weixinDb = new WeixinService();
			// The member name is placed into the shared text; the link carries suffix 3.
			String name = weixinDb.getWeixinMenberNameByID(LoginUtil.getMemberID(context), context);
			String shareSubject = shareTitle;
			String shareText = "您的好友【" + name + "】邀请您下载"
					+ VWeChatApplication.getApplication().getString(R.string.app_name) + "，分享链接 " + shareUrl + "3";
			
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
	        shareIntent.setType("text/plain");
	        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
	        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

	        //弹出的分享类目标题
	        Intent chooserIntent = Intent.createChooser(shareIntent, getString(R.string.select_share_method)); 
			// Checks that some app handles plain-text ACTION_SEND before opening the chooser;
			// otherwise it shows a toast.
			if (shareIntent.resolveActivity(getPackageManager()) != null) {
				startActivity(chooserIntent);
			} else {
				showToast(getString(R.string.no_share_app));
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast(getString(R.string.share_failed));
		}
	}
	
	/**
	 * 微信分享；scene = 1分享到朋友圈
	 * @param scene
	 * @param url
	 */
	private void shareWebpageToWeixin(int scene, String url) {
		// Same ready-flag check as the other buttons; without it an empty link could be shared.
		if (qrCodeImage.getTag() != null) {
			if (wxApi.isWXAppInstalled()) {
				
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = url;

				WXMediaMessage msg = new WXMediaMessage(webpage);
				WeixinService weixinDb = new WeixinService();
				String name = weixinDb.getWeixinMenberNameByID(LoginUtil.getMemberID(context), context);
				// Scene 1 uses the description for both fields; any other scene uses the member's
				// name plus shareTitle as the title.
				if (scene == 1) {
					msg.title = shareDescription;
					msg.description = msg.title;
				} else {
					msg.title = name + shareTitle;
					msg.description = shareDescription;
				}

				Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon_v);
				msg.setThumbImage(thumb);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// Tags the request with the current time in milliseconds as its transaction
				// string.
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.message = msg;
				// Only 0 maps to a chat session; every other value, including the 1 passed by the
				// timeline button, maps to the timeline.
				req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
				wxApi.sendReq(req);
			} else {
				showToast(getString(R.string.please_install_wechat));
			}
		}
	}

	/**
	 * 复制文字到剪贴板
	 * @param text
	 */
	@SuppressWarnings("deprecation")
	void copyToClipboard(String text) {
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// Uses the deprecated text-only setText, which is why the method suppresses deprecation
		// warnings.
		cm.setText(text);
		showToast(getString(R.string.copy_success));
	}

	/**
	 * 短信分享
	 * @param body
	 */
	public void sendSms(String body) {
		// ACTION_VIEW with the mms-sms type and the sms_body extra opens a messaging app with the
		// body prefilled.
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.putExtra("sms_body", body);
		sendIntent.setType("vnd.android-dir/mms-sms");
		startActivity(sendIntent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_info_activity);
		CommonReq.getInstance(context).reqLogIntf("11");
		// Read before initShareData because onSuccess puts deptId into shareUrl.
		deptId = getIntent().getStringExtra("deptId");
		initShareData();
		// Runs after initShareData has started the request; initViews resets the tag to null.
		initViews();
		bindClickListeners();
	}

	@Override
	public void onResp(BaseResp resp) {
		// Maps the WeChat result code to a toast; sent-failed and any unlisted code show nothing.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			showToast(getString(R.string.share_canceled));
			break;
		case BaseResp.ErrCode.ERR_SENT_FAILED:
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			showToast(getString(R.string.share_denied));
			break;
		case BaseResp.ErrCode.ERR_OK:
			showToast(getString(R.string.share_success));
			break;
		}
	}

	/**
	 * Requests from WeChat are ignored; only responses are handled.
	 */
	@Override
	public void onReq(BaseReq req) {
	}
}
