/*
 * Screen where the user sets or resets the account password after phone verification; the intent's
 * type extra chooses the title and request. submit validates the two entries and checks the
 * network, then SetPasswordTask sends the MD5 digest of the new password to
 * menberInfo?act=setPasswordNew. On result 200 it clears the cached userName, opens LoginActivity
 * with the phone number, marks isActiviced in the "first" preferences and finishes. The back
 * button and the hardware back key both ask for confirmation before returning to
 * VerifyPhoneNumActivity.
 */
package com.bramero.vwechat.ui.password;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bramero.vwechat.LoginActivity;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.applicationSequare.EyouthTools;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.util.URLConnect;

import java.util.HashMap;

import org.json.JSONObject;

public class VerifyPasswordActivity extends BaseLoginActivity {
	private TextView errorTv;
	private EditText newpswEt;
	private EditText querypswEt;
	private Button submitBtn;
	private String phoneNumStr;
	/**
	 * Created in SetPasswordTask's constructor and dismissed in its onPostExecute finally block,
	 * so it lives on the activity rather than the task.
	 */
	LoadingDialog dlg1;
	/**
	 * Read from the intent: "1" means first-time set, anything else (including null) means reset.
	 * It is also sent to the server and passed back to VerifyPhoneNumActivity.
	 */
	private String type;

	/**
	 * The "first" preferences file, in which the isActiviced flag is written as "1".
	 */
	private SharedPreferences mSave;
	ACache mcache;

	private TextView title; // 显示界面标题

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verifypassword);
		// Obtained before the listeners exist so that the task's success path can clear the cached
		// userName.
		mcache = ACache.get(this);
		// initView assigns submitBtn and newpswEt, which initListen dereferences, so this call
		// order must hold.
		initView();
		initData();
		initListen();
	}

	private void initListen() {
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});

		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancleGetCode();
			}
		});
		newpswEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
	}

	private void initData() {
		mSave = getSharedPreferences("first", MODE_PRIVATE);
		phoneNumStr = getIntent().getStringExtra("phoneNum");
	}

	private void initView() {
		type = getIntent().getStringExtra("type");
		title = (TextView) findViewById(R.id.title);
		if("1".equals(type)){
			title.setText("设置密码");
		} else {
			title.setText("重设密码");
		}
		submitBtn = (Button) findViewById(R.id.submit_btn);
		newpswEt = (EditText) findViewById(R.id.newpsw_et);
		querypswEt = (EditText) findViewById(R.id.querypsw_et);
	}

	/**
	 * Checks run in order and stop at the first failure: empty new password, empty confirmation,
	 * trimmed length outside 6 to 32 inclusive, then mismatch. For example "abc12" has length 5
	 * and gets the range warning. A request is sent only when a network is available.
	 */
	protected void submit() {
		String setPwdStr = newpswEt.getText().toString().trim();
		String queryPwdStr = querypswEt.getText().toString().trim();
		if (setPwdStr.equals("")) {
			showWarning("请输入新密码");
		} else if (queryPwdStr.equals("")) {
			showWarning("请再次输入新密码");
		} else if (newpswEt.getText().toString().trim().length() < 6
				|| newpswEt.getText().toString().trim().length() > 32) {
			showWarning("请输入6-32位的密码");
		} else if (!querypswEt.getText().toString().trim()
				.equals(newpswEt.getText().toString().trim())) {
			showWarning("两次输入的新密码不一致，请确认重新输入！");
		} else {
			if (EyouthTools.getInstance().hasNetwork(VerifyPasswordActivity.this)) {
				SetPasswordTask gTask = new SetPasswordTask(
						VerifyPasswordActivity.this);
				// The argument is not read by doInBackground.
				gTask.execute("");
			} else {
				showWarning("连接异常，请检查网络！");
			}
		}

	}

	@SuppressWarnings({ "unchecked" })
	class SetPasswordTask extends AsyncTask<String, Integer, String> {

		ProgressDialog pdialog;
		Context myContext;

		// The context parameter is not stored. The loading dialog is shown here, so the task must
		// be constructed on the UI thread.
		public SetPasswordTask(Context context) {
			dlg1 = new LoadingDialog(VerifyPasswordActivity.this, R.style.dialogNeed, "请稍候...");
			dlg1.show();
		}

		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("username", phoneNumStr);
			param.put("password", EyouthTools.getMD5Str(newpswEt.getText().toString()));
			param.put("ciphertext", "true");
			// The type parameter is added only for the set-password flow; resets omit it.
			if ("1".equals(type)) {
				param.put("type", type);
			}
			String resultStr = URLClientUtil.AccessWeb(
					param, URLConnect.getUrl(VerifyPasswordActivity.this
							.getApplicationContext()) + "menberInfo?act=setPasswordNew");
			return resultStr;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// If the base class's checkNetwork returns false the method returns early, and the
				// finally block still dismisses the dialog.
				if (!checkNetwork(VerifyPasswordActivity.this))
					return;
				// An empty string and null are both treated as a connection failure; "".equals is
				// safe on null.
				if ("".equals(result) || null == result) {
					String sendType = "连接异常，请检查网络！";
					UIHelper.ToastMessage(VerifyPasswordActivity.this, sendType);
				} else {
					JSONObject jsonObject = new JSONObject(result);
					// The result is compared as the string "200". A missing key throws
					// JSONException, which is caught below.
					if (jsonObject.getString("result").equals("200")) {
						String sendType = "密码获取成功";
						UIHelper.ToastMessage(VerifyPasswordActivity.this,
								sendType);
						Intent intent = new Intent(
								VerifyPasswordActivity.this,
								LoginActivity.class);
						// Clears the cached user name before handing the phone number to the login
						// screen.
						mcache.put("userName", "");
						intent.putExtra("phoneNumStr", phoneNumStr);
						startActivity(intent);
						SharedPreferences.Editor mEditor = mSave.edit();
						mEditor.putString("isActiviced", "1");
						mEditor.commit();
						finish();
					} else {
						String sendType = jsonObject.getString("resultMsg");
						UIHelper.ToastMessage(VerifyPasswordActivity.this,
								sendType);
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, including the early return and parse errors, so the dialog
				// never stays open.
				dlg1.dismiss();
			}
		}
	}

	/**
	 * Confirmation dialog shared by the back button and the back key. Confirming reopens
	 * VerifyPhoneNumActivity with the same type, finishes this screen and sets isActiviced to "1"
	 * only if it is not already set; cancelling does nothing.
	 */
	private void cancleGetCode() {
		AlertDialog.Builder builder = new MyAlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		TextView text = new TextView(this);
		text.setText("  确定取消本次验证吗？");
		text.setTextColor(Color.BLACK);
		text.setTextSize(18.0f);
		builder.setView(text);
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							Intent intent = new Intent(
									VerifyPasswordActivity.this,
									VerifyPhoneNumActivity.class);
							intent.putExtra("type", getIntent().getStringExtra("type"));
							startActivity(intent);
							finish();
							SharedPreferences mSave = getSharedPreferences(
									"first", MODE_PRIVATE);
							if (mSave.getString("isActiviced", "").equals("")) {
								SharedPreferences.Editor mEditor = mSave.edit();
								mEditor.putString("isActiviced", "1");
								mEditor.commit();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}).setNegativeButton("取消", null);
		builder.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back is intercepted and consumed, by returning true; auto-repeat
		// events fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			cancleGetCode();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
}
