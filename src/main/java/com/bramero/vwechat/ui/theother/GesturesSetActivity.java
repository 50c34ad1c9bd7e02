/*
 * Shows and toggles a gesture-password switch whose state is kept in ACache under "<login
 * name>_Gestures". Clicking the check box never changes the stored state directly: it reverts the
 * visual toggle and starts SetPwdActivity or CheckPwdActivity. The confirmed change arrives later
 * as a broadcast whose action is this class's name. Broad handles it by calling disableGestures
 * for type 1 or enableGestures for type 2. The receiver lives from onCreate to onDestroy, and
 * cache must be assigned before initCheckBox reads it.
 */
package com.bramero.vwechat.ui.theother;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.im.mypwd.CheckPwdActivity;
import com.bramero.vwechat.ui.im.mypwd.SetPwdActivity;

public class GesturesSetActivity extends BaseActivity implements View.OnClickListener {
	private WeixinService weixinService;
	/**
	 * Action is GesturesSetActivity's fully qualified class name, so only broadcasts sent with
	 * that exact action reach Broad.
	 */
	private IntentFilter filter; // 锁定手势生成，变更手势密码广播

	private Broad receiver; // 手势密码广播

	private CheckBox pwdCheckBox; // 手势密码开关
	public ACache cache;

	/**
	 * 初始化控件事件
	 */
	private void initCheckBox() {
		pwdCheckBox = (CheckBox) findViewById(R.id.checkBox1);
		String checked = cache.getAsString(LoginUtil.getLN() + "_Gestures");
		// The switch shows on only when the flag is "true" and a password exists for the login
		// name. A missing flag, any other string, or an empty password shows it off and hides the
		// change-password row and its divider.
		if (checked != null) {
			if (checked.equals("true")
					&& !LoginUtil.isPasswordEmpty(LoginUtil.getLN(this))) {
				pwdCheckBox.setChecked(true);
			} else {
				pwdCheckBox.setChecked(false);
				findViewById(R.id.more_change_gestrues_rl).setVisibility(View.GONE);
				findViewById(R.id.line1).setVisibility(View.GONE);
			}
		} else {
			pwdCheckBox.setChecked(false);
			findViewById(R.id.more_change_gestrues_rl).setVisibility(View.GONE);
			findViewById(R.id.line1).setVisibility(View.GONE);
		}
		pwdCheckBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// isChecked already holds the state after the click, so setChecked restores the
				// previous look until a broadcast confirms. Turning on clears any stored password
				// before opening SetPwdActivity with isOpen.
				if (pwdCheckBox.isChecked()) {
					pwdCheckBox.setChecked(false);
					LoginUtil.resetPassWord(LoginUtil.getLN(GesturesSetActivity.this), "");
					Intent intent = new Intent();
					intent.putExtra("isOpen", true);
					intent.setClass(GesturesSetActivity.this, SetPwdActivity.class);
					startActivity(intent);
				} else {
					// Turning off first requires the current password through CheckPwdActivity
					// with isClose. The box stays on until a type 1 broadcast arrives.
					pwdCheckBox.setChecked(true);
					Intent intent = new Intent();
					intent.putExtra("isClose", true);
					intent.setClass(GesturesSetActivity.this, CheckPwdActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 初始化Service
	 */
	private void initService() {
		weixinService = new WeixinService();
	}

	/**
	 * bind控件点击事件
	 */
	private void bindClicks() {
		findViewById(R.id.more_change_gestrues_rl).setOnClickListener(this);
		findViewById(R.id.more_back_btn).setOnClickListener(this);
	}

	/**
	 * Run on a type 1 broadcast. It clears both the password and the flag, so initCheckBox shows
	 * the switch off on the next visit.
	 */
	void disableGestures() {
		LoginUtil.resetPassWord(LoginUtil.getLN(GesturesSetActivity.this), "");
		cache.put(LoginUtil.getLN() + "_Gestures", "false");
		findViewById(R.id.more_change_gestrues_rl).setVisibility(View.GONE);
		findViewById(R.id.line1).setVisibility(View.GONE);
		pwdCheckBox.setChecked(false);
	}

	/**
	 * Run on a type 2 broadcast. Only the flag is written here; the password itself is not
	 * touched.
	 */
	void enableGestures() {
		cache.put(LoginUtil.getLN() + "_Gestures", "true");
		findViewById(R.id.more_change_gestrues_rl).setVisibility(View.VISIBLE);
		findViewById(R.id.line1).setVisibility(View.VISIBLE);
		pwdCheckBox.setChecked(true);
	}

	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		/** 返回按钮 **/
		case R.id.more_back_btn:
			finish();
			break;
		/** 重新设置密码 **/
		case R.id.more_change_gestrues_rl:
			// With no stored password the change row goes straight to SetPwdActivity, otherwise it
			// verifies the current one first. Unlike the switch, it adds no isOpen/isClose extra.
			if (LoginUtil.isPasswordEmpty(LoginUtil.getLN(this))) {
				intent.setClass(this, SetPwdActivity.class);
			} else {
				intent.setClass(this, CheckPwdActivity.class);
			}
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_gestures);
		// 手势密码广播
		receiver = new Broad();
		IntentFilter intentFilter = new IntentFilter(
				GesturesSetActivity.class.getName());
		this.filter = intentFilter;
		// From API 33, RECEIVER_NOT_EXPORTED keeps the receiver from taking broadcasts sent by
		// other apps. Older versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
		initService();
		bindClicks();
		cache = ACache.get(this);
		initCheckBox();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 手势密码广播接收器
	 */
	public class Broad extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing type reads as 0, which matches no case and is ignored.
			int type = intent.getIntExtra("type", 0);
			switch (type) {
			case 1:
				disableGestures();
				break;
			case 2:
				enableGestures();
				break;
			default:
				break;
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes only on the first back press (repeat count 0). It returns false in every case,
		// so the event is reported as unhandled even after finish().
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

}
