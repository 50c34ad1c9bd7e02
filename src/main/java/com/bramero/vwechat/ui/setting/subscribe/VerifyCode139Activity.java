/*
 * Handles the second step of binding or changing a mail phone number: it sends a verification code
 * to the number passed in, then submits the code the user enters. Both requests run on a shared
 * thread pool, post to the cached "VFCURL" base address, and return their reply to the UI thread
 * through runOnUiThread. The send reply starts a one-second resend countdown. The bind reply shows
 * a success dialog that broadcasts a quit signal and closes the screen. The countdown field also
 * decides whether leaving asks for confirmation.
 */
package com.bramero.vwechat.ui.setting.subscribe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bramero.library_tbs.view.UnifiedBrowserActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.util.UIHelper;
import com.rennodor.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class VerifyCode139Activity extends BaseActivity {

	private TextView phoneNumText;
	private EditText codeEdit;
	private Button submitButton;
	private TextView resendText;
	private String phoneNum; // 被验证的手机号码
	/**
	 * Encodes state: -2 means no code has been sent successfully, a value of 0 or more counts
	 * seconds down, and -1 means the countdown finished. From -1 upward, leaving asks for
	 * confirmation.
	 */
	private int countdown = -2; // 重发倒计时秒数
	boolean operIsAdd = true; // 操作类型 true添加 false编辑
	LoadingDialog loadingDialog;

	Handler handler = new Handler(); // 发送验证码倒计时handler
	/**
	 * Static, so every instance of this screen shares one pool; each request gets a pooled thread.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();
	ACache cache;

	/**
	 * 倒计时线程
	 */
	Runnable countdownRunnable = new Runnable() {

		// Ticks once per second. Starting at 60, it shows "(60s)" through "(0s)" and decrements to
		// -1, and the next tick restores the resend label and enables it.
		public void run() {
			if (countdown >= 0) {
				String resendStr = (new StringBuilder("(")).append(countdown).append("s)")
						.toString();
				resendText.setText(resendStr);
				countdown--;
				handler.postDelayed(countdownRunnable, 1000);
			} else {
				resendText.setText(getString(R.string.resend));
				resendText.setEnabled(true);
				handler.removeCallbacks(countdownRunnable);
			}
		}

	};

	/**
	 * onChange only defers to ContentObserver, so a notification changes nothing on this screen.
	 */
	class SmsObserver extends ContentObserver {

		public SmsObserver(Context context, Handler handle) {
			super(handle);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
		}

	}

	public Handler smsHandler = new Handler();

	SmsObserver smsObserver;

	/**
	 * On confirm, it reopens the phone-number step with the same operIsAdd value and finishes this
	 * screen; cancel just closes the dialog.
	 */
	private void showCancelDialog() {
		AlertDialog.Builder builder = (AlertDialog.Builder) (new MyAlertDialog.Builder(this))
		.setTitle(getString(R.string.warm_tips));
		TextView textView = new TextView(this);
		textView.setText(getString(R.string.cancel_verify_message));
		textView.setTextColor(0xff000000);
		textView.setTextSize(18F);
		builder.setView(textView);
		builder.setPositiveButton(getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dailog, int which) {
						try {
							Intent intent = new Intent(VerifyCode139Activity.this,
									VerifyPhoneNum139Activity.class);
							intent.putExtra("operIsAdd", operIsAdd);
							startActivity(intent);
							finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).setNegativeButton(getString(R.string.cancel), null);
		builder.show();
	}

	/**
	 * 发送验证码
	 */
	private void sendVerifyCode() {
		// The dialog is dismissed in the finally block of handleSendCodeResult, once the worker's
		// reply reaches the UI thread.
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed,
				getString(R.string.please_wait));
		loadingDialog.show();
		executor.execute(() -> requestVerifyCode());
	}

	private void bindMail() {
		// Same pattern as sendVerifyCode, except the reply goes to handleBindResult, whose finally
		// block dismisses the dialog.
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed,
				getString(R.string.please_wait));
		loadingDialog.show();
		executor.execute(() -> requestBind());
	}

	private void initPhoneNum() {
		phoneNum = getIntent().getStringExtra("phoneNum");
		phoneNumText.setText(phoneNum);
		// The number is hidden but the view still holds it; both requests read it as "mailTel".
		phoneNumText.setVisibility(View.GONE);
	}

	private void bindListeners() {

		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Checks run in order: an empty code prompts first, then a missing connection;
				// only after both does the bind request start.
				if (codeEdit.getText().toString().equals("")) {
					buiderShow(getString(R.string.please_enter_verification_code));
				} else if (!NetworkUtils.isConnected(VerifyCode139Activity.this))
					buiderShow(getString(R.string.network_connection_error));
				else {
					bindMail();
				}
			}

		});

		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Before any successful send (countdown -2) back just closes; afterwards, because
				// countdown never drops below -1, it always asks first.
				if (countdown >= -1)
					showCancelDialog();
				else
					finish();
			}

		});

		resendText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!NetworkUtils.isConnected(VerifyCode139Activity.this))
					buiderShow(getString(R.string.network_connection_error));
				else
					sendVerifyCode();
			}
		});
	}

	private void initViews() {
		submitButton = (Button) findViewById(R.id.submit_btn);
		phoneNumText = (TextView) findViewById(R.id.for_phonenum_tv);
		resendText = (TextView) findViewById(R.id.getcode_tv);
		codeEdit = (EditText) findViewById(R.id.getcode_et);
		// Caps the code field at 6 characters.
		codeEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
	}

	/**
	 * 处理验证码结果
	 * 
	 * @param message
	 */
	private void handleSendCodeResult(final String message) {
		// Nothing is shown unless detect(this) returns true; the finally block still dismisses the
		// loading dialog.
		try {
			if (detect(this)) {
				// The finally block runs on this early return too, so the dialog is still
				// dismissed.
				if ("".equals(message) || message == null) {
					UIHelper.showToast(this, getString(R.string.network_connection_error));
					return;
				}
				JSONObject jsonObject = new JSONObject(message);
				// 返回值为200时验证码请求成功
				// 修改倒计时时间 和timer
				if (jsonObject.getString("result").equals("200")) {
					// The countdown start value comes from a string resource parsed as an int; a
					// non-numeric value throws and is caught below, leaving resend enabled.
					countdown = Integer.parseInt(getString(R.string.activiced_count));
					resendText.setEnabled(false);
					handler.post(countdownRunnable);
				} else {
					UIHelper.showToast(this, jsonObject.getString("resultMsg"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			loadingDialog.dismiss();
		}
	}

	private void requestVerifyCode() {

		Object postParam = new HashMap();
		String Vfcurl = cache.getAsString("VFCURL");
		((Map) postParam).put("vwtTel", LoginUtil.getLN(this));
		((Map) postParam).put("mailTel", phoneNumText.getText().toString());
		// A missing base address yields an empty URL rather than null, and that is still passed to
		// the post.
		String urlTemp = Vfcurl != null ? (new StringBuilder(String.valueOf(Vfcurl)))
		.append("/VFC/mail/getVerifyCodeMsg").toString() : "";
		final String result = URLClientUtil.post((Map) postParam,
				urlTemp);
		// The reply crosses back to the UI thread because the handler touches views and dialogs.
		runOnUiThread(() -> handleSendCodeResult(result));
	}

	/**
	 * 处理绑定结果
	 * 
	 * @param message
	 */
	private void handleBindResult(final String message) {
		// Same structure as handleSendCodeResult; result "200" means success, and any other code
		// shows the server's resultMsg as a toast.
		try {
			if (detect(this)) {
				if ("".equals(message) || message == null) {
					UIHelper.showToast(this, getString(R.string.network_connection_error));
					return;
				}
				JSONObject jsonObject = new JSONObject(message);
				// 返回值为200时绑定成功
				if (jsonObject.getString("result").equals("200")) {
					AlertDialog.Builder builder = (AlertDialog.Builder) (new MyAlertDialog.Builder(this))
					.setMessage(getString(R.string.bind_success_message))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Broadcasts with the UnifiedBrowserActivity class name as the action
							// and "isQuite" set to true, then closes this screen.
							Intent intent = new Intent(
									UnifiedBrowserActivity.class
									.getName());
							intent.putExtra("isQuite", true);
							sendBroadcast(intent);
							finish();
						}
					});
					builder.create().show();
				} else {
					UIHelper.showToast(this, jsonObject.getString("resultMsg"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			loadingDialog.dismiss();
		}
	}

	private void requestBind() {

		Object postParam = new HashMap();
		String Vfcurl = cache.getAsString("VFCURL");
		((Map) postParam).put("vwtTel", LoginUtil.getLN(this));
		((Map) postParam).put("mailTel", phoneNumText.getText().toString());
		((Map) postParam).put("code", codeEdit.getText().toString());
		String result = "";
		// Adding posts to the bind endpoint and editing to the edit-number endpoint, with the same
		// three parameters.
		if (operIsAdd)
			result = URLClientUtil.post((Map) postParam,
					Vfcurl != null ? (new StringBuilder(String.valueOf(Vfcurl)))
							.append("/VFC/mail/bindMailAccount").toString() : "");
		else
			result = URLClientUtil.post((Map) postParam,
					Vfcurl != null ? (new StringBuilder(String.valueOf(Vfcurl)))
							.append("/VFC/mail/editMailTel").toString() : "");
		final String requestBindResult = result;
		runOnUiThread(() -> handleBindResult(requestBindResult));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verifycode_by139);
		cache = ACache.get(this);
		// Defaults to the add flow when the extra is absent.
		operIsAdd = getIntent().getBooleanExtra("operIsAdd", true);
		initViews();
		initPhoneNum();
		bindListeners();

		smsObserver = new SmsObserver(this, smsHandler);
		// Offline, no code is sent and countdown stays -2, so back closes without asking.
		if (!NetworkUtils.isConnected(this)) {
			showToast(getString(R.string.network_connection_error));
			return;
		} else {
			sendVerifyCode();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the on-screen back button and consumes the first back press; repeats and other
		// keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (countdown >= -1)
				showCancelDialog();
			else
				finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
