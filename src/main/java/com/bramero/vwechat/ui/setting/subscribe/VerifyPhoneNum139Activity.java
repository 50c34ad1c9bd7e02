/*
 * First step of binding or changing a mail phone number: it validates the typed number and passes
 * it, with the add-or-edit flag, to the code-verification screen. In edit mode without a
 * "reOperate" extra, it goes straight to the already-bound screen with the "bindingNum" extra
 * instead.
 */
package com.bramero.vwechat.ui.setting.subscribe;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.util.UIHelper;
import com.rennodor.utils.NetworkUtils;

public class VerifyPhoneNum139Activity extends BaseActivity {

	private EditText phoneEdit;
	private Button nextButton;
	private LinearLayout topLayout;
	private RelativeLayout logoLayout;
	private TextView tipText;
	boolean operIsAdd = true; // 操作类型 true添加 false编辑

	private void bindListeners() {

		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}

		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Checks run in order: empty input, then phone format, then network; only input
				// passing all three opens the code screen, and this screen then finishes.
				if (phoneEdit.getText().toString().equals("")) {
					buiderShow("请输入手机号码");
				} else if (!UIHelper.isPhoneNumber(phoneEdit.getText().toString())) {
					buiderShow("手机号码格式不正确，请重新输入");
				} else if (!NetworkUtils.isConnected(VerifyPhoneNum139Activity.this)) {
					buiderShow("连接异常，请检查网络！");
				} else {
					Intent i = new Intent(VerifyPhoneNum139Activity.this,
							VerifyCode139Activity.class);
					i.putExtra("phoneNum", phoneEdit.getText().toString());
					i.putExtra("operIsAdd", operIsAdd);
					startActivity(i);
					finish();
				}
			}
		});
	}

	private void initViews() {
		topLayout = (LinearLayout) findViewById(R.id.top);
		tipText = (TextView) findViewById(R.id.verify_fotgetpsw_tis_tv);
		logoLayout = (RelativeLayout) findViewById(R.id.verify_activitv_logo_rl);
		nextButton = (Button) findViewById(R.id.to_verifycode_btn);
		phoneEdit = (EditText) findViewById(R.id.verify_phonenum_et);
		topLayout.setVisibility(View.VISIBLE);
		logoLayout.setVisibility(View.GONE);
		tipText.setVisibility(View.VISIBLE);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verifynum_by_139);
		operIsAdd = getIntent().getBooleanExtra("operIsAdd", true);
		boolean reOperate = this.getIntent().getBooleanExtra("reOperate", false);
		// finish() does not end onCreate, so the views and listeners below are still set up on
		// this finishing instance.
		if (!operIsAdd && !reOperate) { // 不是添加操作也不是重新操作，跳转到已绑定页面
			Intent intent = new Intent();
			intent.setClass(VerifyPhoneNum139Activity.this, AlreadyBinding139Activity.class);
			intent.putExtra("bindingNum", getIntent().getStringExtra("bindingNum"));
			startActivity(intent);
			finish();
		}
		initViews();
		bindListeners();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on its first press closes the screen. The method returns false for every key
		// without calling the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

}
