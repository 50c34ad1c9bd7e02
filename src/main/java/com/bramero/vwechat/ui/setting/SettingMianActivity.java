/*
 * Shows the signed-in user's settings screen and handles logout. init reads the cached "userName"
 * to fill the number and name labels, initMenu builds the logout confirmation popup once, and
 * initEvent wires the logout button to that popup and the setting_jiancha row to AboutActivity.
 * onCreate must run init before initMenu and initEvent, because the listeners use the views and
 * popup those steps assign. Confirming logout sends a broadcast, stops the login service, clears
 * cached login entries, resets the XMPP connection singleton and opens LoginActivity. Back closes
 * the popup if it is showing and otherwise sends a second broadcast.
 */
package com.bramero.vwechat.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramero.vwechat.LoginActivity;
import com.bramero.vwechat.R;
import com.bramero.vwechat.openfire.util.LoginUtil;
import com.bramero.vwechat.openfire.util.XmppConnectionManager;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;

public class SettingMianActivity extends Activity {
	private ACache mCache;
	private Button logout;
	private TextView name;
	private TextView nums;
	/**
	 * Logout confirmation popup built in initMenu and reused for every show; onKeyDown checks it
	 * for null before using it.
	 */
	private PopupWindow menu;
	/* 退出登录的确认对话框 */
	private LayoutInflater inflater;
	private View layout ;
	private RelativeLayout setting_line;
	private RelativeLayout setting_laidian;
	private RelativeLayout setting_jiancha;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_config);
		init();
		
		initMenu();
		initEvent();
	}

	private void initEvent() {
		logout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				show();
			}
		});
		this.setting_jiancha.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SettingMianActivity.this,AboutActivity.class);
				SettingMianActivity.this.startActivity(intent);
				
			}
		});
	}

	private void init() {
		mCache = ACache.get(this);
		setting_line = (RelativeLayout)findViewById(R.id.setting_line);
		setting_laidian = (RelativeLayout)findViewById(R.id.setting_laidian);
		setting_jiancha = (RelativeLayout)findViewById(R.id.setting_jiancha);
		
		this.name = (TextView) findViewById(R.id.name);
		this.nums = (TextView) findViewById(R.id.nums);
		WeixinService weixinService = new WeixinService();
		// The cached "userName" value is used twice: shown as the number in nums and passed to
		// WeixinService as the key for the display name.
		String name = weixinService.getWeixinMenberNameByNum(mCache.getAsString("userName"),this);
		nums.setText(mCache.getAsString("userName"));
		this.name.setText(name);
		
		logout = (Button) findViewById(R.id.logout);
	}

	private void initMenu() {
		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.workflow_menu, null);
		/*
		 * 取消退出
		 */
		Button close = (Button) layout.findViewById(R.id.quxiao);
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				menu.dismiss();

			}
		});
		/*
		 * 确定退出
		 */
		Button queding = (Button) layout.findViewById(R.id.queding);
		queding.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				/************** 发送退出的广播 ****************/
				Intent is = new Intent("com.bramero.vwechat.V1");
				is.putExtra("type", 11);
				SettingMianActivity.this.sendBroadcast(is);
				
				LoginUtil.stopService();
				
				// The static type is reset right after the singleton is obtained, then disconnect
				// and getConnection run on that same instance before LoginActivity is started.
				XmppConnectionManager.getInstance();
				XmppConnectionManager.type = 0;
				mCache.put("isAuto", "false");
				mCache.put("passWord", "");
				mCache.put("passsww", "");
				
				XmppConnectionManager.getInstance().disconnect();
				XmppConnectionManager.getInstance().getConnection();
				Intent intent = new Intent(SettingMianActivity.this,
						LoginActivity.class);
				SettingMianActivity.this.startActivity(intent);

			}

		});
		
		menu = new PopupWindow(layout, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		menu.setBackgroundDrawable(new BitmapDrawable());
	}

	private void show() {
		// Anchored to the R.id.main root view at the bottom and stretched to full width, so that
		// view must exist in setting_config.
		menu.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
		menu.setFocusable(true);
		menu.setTouchable(true); // 设置PopupWindow可触摸

		menu.setOutsideTouchable(false); // 设置非PopupWindow区域不可触摸
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event is handled, not auto-repeats, and it is always consumed, so
		// Back never finishes this activity; other keys return false without calling the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (menu != null && menu.isShowing()) {
				menu.dismiss();
			}else{
				// With no popup showing, Back sends a type 4 broadcast on the logout action
				// instead of closing the screen.
				Intent is = new Intent("com.bramero.vwechat.V1");
				is.putExtra("type", 4);
				this.sendBroadcast(is);
			}
			return true;
		}
		return false;
	}
}
