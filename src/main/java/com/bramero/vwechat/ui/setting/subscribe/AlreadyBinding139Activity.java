/*
 * Screen for an already-bound 139 mail account: it shows the bound phone number and offers
 * switching to another number or unbinding. The number comes from the launching intent when
 * present. Otherwise VerifyPhoneNumTask posts the user's number to the cached VFC base URL and
 * shows the reply, with a retry button on failure. Unbinding runs clearBindingTask against the
 * same base URL; on success it broadcasts a quit request and closes. Both tasks share the
 * loadingDialog field. Each constructor creates and shows a dialog, and each onPostExecute
 * dismisses whichever dialog the field holds at that moment.
 */
package com.bramero.vwechat.ui.setting.subscribe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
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
import com.rennodor.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AlreadyBinding139Activity extends BaseActivity{
	private Button toRebindingButton;
	private Button clearBindingButton;
	private Button retryButton;
	private TextView bindingNumText;
	private ACache aCache;
	/**
	 * Shared by both tasks, so a task started while another is running overwrites it.
	 */
	LoadingDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_abinding_by139);
		aCache = ACache.get(this);
		findViews();
		setClickListeners();

		// 判断是否需要从服务器获取绑定的电话号码
		if (StringUtils.isEmpty(getIntent().getStringExtra("bindingNum"))) {
			new VerifyPhoneNumTask(this).execute();
		} else {
			String bindingString = getIntent().getStringExtra("bindingNum");
			retryButton.setVisibility(View.GONE);
			bindingNumText.setVisibility(View.VISIBLE);
			bindingNumText.setText(bindingString);
		}
	}

	/**
	 * 给按钮添加监听
	 */
	private void setClickListeners(){

		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlreadyBinding139Activity.this.finish();
			}
		});

		toRebindingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/**
				 * 提示是否需要换绑
				 */
				String warningString = getString(R.string.confirm_switch_139_account);
				AlertDialog.Builder builder = new MyAlertDialog.Builder(AlreadyBinding139Activity.this);
				// The dialog is not cancellable, so only its two buttons close it. The cancel
				// button has no listener and simply dismisses.
				builder.setMessage(warningString).setCancelable(false)
						.setPositiveButton(getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Reopens the phone verification screen with operIsAdd false and
								// reOperate true. This screen then finishes, so going back does
								// not return to it.
								Intent intent = new Intent();
								intent.setClass(AlreadyBinding139Activity.this, VerifyPhoneNum139Activity.class);
								intent.putExtra("operIsAdd", false);
								intent.putExtra("reOperate", true);
								startActivity(intent);
								AlreadyBinding139Activity.this.finish();
							}
						})
						.setNegativeButton(getString(R.string.cancel), null);
				builder.create().show();


			}
		});

		clearBindingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/**
				 * 提示是否解绑
				 */
				String warningString = getString(R.string.confirm_cancel_139_account);
				AlertDialog.Builder builder = new MyAlertDialog.Builder(AlreadyBinding139Activity.this);
				builder.setMessage(warningString).setCancelable(false)
						.setPositiveButton(getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The unbind request starts only after the user confirms.
								new clearBindingTask(AlreadyBinding139Activity.this).execute();
							}
						})
						.setNegativeButton(getString(R.string.cancel), null);
				builder.create().show();
			}
		});

		// Retry reruns the same fetch. The button is made visible only after a failed fetch.
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 从服务器获取对应绑定的电话号码
				new VerifyPhoneNumTask(AlreadyBinding139Activity.this).execute();
			}
		});
	}

	/**
	 * 找到对应的view
	 */
	private void findViews(){
		toRebindingButton = (Button) findViewById(R.id.to_rebanding_btn);
		clearBindingButton = (Button) findViewById(R.id.to_clear_banding);
		retryButton = (Button) findViewById(R.id.retry_btn);
		bindingNumText = (TextView) findViewById(R.id.binding_num_tv);
	}

	/**
	 * 重写AyncTask，获取139对应绑定号码
	 */
	private class VerifyPhoneNumTask extends AsyncTask<String,Integer,String> {

		public VerifyPhoneNumTask(Context context) {
			// Created and shown in the constructor, which runs here on the UI thread, so the
			// dialog is up before doInBackground starts.
			loadingDialog = new LoadingDialog(AlreadyBinding139Activity.this,R.style.dialogNeed,"请稍候...");
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> innerParams = new HashMap<String, String>();
			// Base address cached under VFCURL. When it is absent, an empty address is posted to
			// instead of appending the path.
			String url = aCache.getAsString("VFCURL");
			innerParams.put("vwtTel", LoginUtil.getLN(AlreadyBinding139Activity.this));
			String result = URLClientUtil.post(innerParams, url == null? "": url + "/VFC/mail/getMailAccount");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// When detect fails the method returns, but the finally block still dismisses the
				// dialog.
				if (!detect(AlreadyBinding139Activity.this)) {
					return;
				}

				// Empty and null replies both count as network errors. Because "".equals is
				// null-safe, the order of the checks is harmless.
				if ("".equals(result) || result == null) {
					String toastString = getString(R.string.network_error_check_connection);
					UIHelper.showToast(AlreadyBinding139Activity.this, toastString);

					retryButton.setVisibility(View.VISIBLE);
					bindingNumText.setVisibility(View.GONE);
					return;
				} else  {
					// A reply like {"result":"200","mailtel":...} shows the number. Any other
					// result shows resultMsg as a toast and brings back the retry button.
					JSONObject js = new JSONObject(result);
					String statusCode = js.getString("result");
					if (statusCode.equals("200")){
						String phoneNum = js.getString("mailtel");
						retryButton.setVisibility(View.GONE);
						bindingNumText.setVisibility(View.VISIBLE);
						bindingNumText.setText(phoneNum);
					} else {
						String resultMgs = js.getString("resultMsg");
						UIHelper.showToast(AlreadyBinding139Activity.this, resultMgs);

						retryButton.setVisibility(View.VISIBLE);
						bindingNumText.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				// Bad JSON or a missing key lands here and leaves the retry button visible.
				e.printStackTrace();

				retryButton.setVisibility(View.VISIBLE);
				bindingNumText.setVisibility(View.GONE);
			} finally {
				// Runs on every path, including the early returns above.
				loadingDialog.dismiss();
			}

		}
	}

	/**
	 * 解绑
	 */
	private class clearBindingTask extends AsyncTask<String,Integer,String>{

		clearBindingTask(Context context) {
			loadingDialog = new LoadingDialog(AlreadyBinding139Activity.this,R.style.dialogNeed,"请稍候...");
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String,String> mapUnBind = new HashMap<String,String>();
			String url = aCache.getAsString("VFCURL");
			mapUnBind.put("vwtTel", LoginUtil.getLN(AlreadyBinding139Activity.this));
			String result = URLClientUtil.post(mapUnBind, url == null? "": url + "/VFC/mail/unbunding");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (!detect(AlreadyBinding139Activity.this)) {
					return;
				}
				if ("".equals(result) || result == null) {
					String toastString = getString(R.string.network_error_check_connection);
					UIHelper.showToast(AlreadyBinding139Activity.this, toastString);
				} else {
					JSONObject js = new JSONObject(result);
					String statusCode = js.getString("result");
					// On success it sends a broadcast whose action is UnifiedBrowserActivity's
					// class name, with isQuite set to true, and then closes this screen. A failure
					// only toasts; this screen has no retry path.
					if (statusCode.equals("200")) {
						Intent intent = new Intent(UnifiedBrowserActivity.class.getName()); 
						intent.putExtra("isQuite", true);
						AlreadyBinding139Activity.this.sendBroadcast(intent);
						AlreadyBinding139Activity.this.finish();
					} else {
						String resultMgs = js.getString("resultMsg");
						UIHelper.showToast(AlreadyBinding139Activity.this, resultMgs);
					}
				}
			} catch (Exception e) {
				// Parse errors are only logged, and the screen stays as it was.
				e.printStackTrace();
			} finally {
				loadingDialog.dismiss();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event finishes the screen; repeat events from a held key are
		// ignored. It returns false for every key and does not call super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AlreadyBinding139Activity.this.finish();
		}
		return false;
	}
}
