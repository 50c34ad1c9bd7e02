/*
 * Base class for the app's screens that supplies a shared context, the login preferences file, a
 * progress dialog and common helpers. validateInternet and checkMemoryCard show prompts and use
 * isShowD1 and isShowD2 to mark whether those prompts are up. Login settings are stored and loaded
 * through saveLoginConfig and getLoginConfig, which share the eim_login_set preferences. onCreate
 * must run before any helper, since it sets ctx, preferences and pg.
 */
package com.bramero.vwechat.openfire.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.openfire.util.LoginConfig;
import com.bramero.vwechat.openfire.util.LoginUtil;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;

/**
 * 界面基类
 */
public abstract class AbsActivity extends FragmentActivity {

	protected Context ctx = null;
	protected SharedPreferences preferences;
	protected VWeChatApplication eimApplication;
	protected ProgressDialog pg = null;
	/**
	 * True while the no-network dialog from openWirelessSet is showing.
	 */
	protected boolean isShowD1 = false;
	/**
	 * True while the storage dialog from checkMemoryCard is showing.
	 */
	protected boolean isShowD2 = false;

	//公用变量
	private Toast mToast = null;
	/**
	 * Static, so one value is shared by every screen; stopService sets it back to 0.
	 */
	public static int i = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		// Private to the app; the same file backs saveLoginConfig and getLoginConfig.
		preferences = getSharedPreferences("eim_login_set", Context.MODE_PRIVATE);
		// Created once per activity and handed out by getProgressDialog.
		pg = new ProgressDialog(ctx);
		eimApplication = (VWeChatApplication) getApplication();
	}

	/**
	 * Returns true as soon as any network reports CONNECTED; otherwise, including when the
	 * connectivity service is missing or reports no networks, it opens the network settings prompt
	 * and returns false.
	 */
	public boolean validateInternet() {
		ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connec == null) {
			openWirelessSet();
		} else {
			NetworkInfo[] info = connec.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}

			openWirelessSet();
		}
		return false;
	}

	/**
	 * 设置网络
	 */
	public void openWirelessSet() {
		// Either button or any key press clears isShowD1; the key listener returns false so the
		// key still gets its normal handling, such as Back dismissing the dialog.
		AlertDialog.Builder builder = new MyAlertDialog.Builder(this);
		isShowD1 = true;
		builder.setTitle("提示").setMessage("无可用网络连接，请检查网络设置")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						isShowD1 = false;
						Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
						startActivity(intent);
					}
				}).setNegativeButton("关闭", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				isShowD1 = false;
			}
		});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				isShowD1 = false;
				return false;
			}
		});
		builder.show();
	}

	public void checkMemoryCard() {
		String sdcard = Environment.getExternalStorageState();
		// Prompts only when external storage isn't mounted; the exit button finishes this
		// activity.
		if (!Environment.MEDIA_MOUNTED.equals(sdcard)) {
			AlertDialog.Builder builder = new MyAlertDialog.Builder(this);
			isShowD2 = true;
			builder.setTitle("提示").setMessage("请检查内存卡").setPositiveButton("设置",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							isShowD2 = false;
							Intent intent = new Intent("android.settings.SETTINGS");
							startActivity(intent);
						}
					}).setNegativeButton("退出",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							isShowD2 = false;
							finish();
						}
					});
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					isShowD2 = false;
					return false;
				}
			});
			builder.show();
		}
	}

	/**
	 * 保存登录配置
	 * 
	 * @param loginConfig
	 */
	public void saveLoginConfig(LoginConfig loginConfig) {
		// Each value is committed in its own edit. The password is removed rather than written, so
		// this method never stores it.
		preferences.edit().putString("xmpp_host", loginConfig.getXmppHost()).commit();
		preferences.edit().putInt("xmpp_port", loginConfig.getXmppPort()).commit();
		preferences.edit().putString("xmpp_service_name", loginConfig.getXmppServiceName()).commit();
		preferences.edit().putString("username", loginConfig.getUsername()).commit();
		preferences.edit().remove("password").commit();
		preferences.edit().putBoolean("isAutoLogin", loginConfig.isAutoLogin()).commit();
		preferences.edit().putBoolean("isNovisible", loginConfig.isNovisible()).commit();
		preferences.edit().putBoolean("isRemember", loginConfig.isRemember()).commit();
		preferences.edit().putBoolean("is_online", loginConfig.isOnline()).commit();
		preferences.edit().putBoolean("isFirstStart", loginConfig.isFirstStart()).commit();
	}

	/**
	 * 获取登录配置
	 */
	public LoginConfig getLoginConfig() {
		LoginConfig loginConfig = new LoginConfig();
		
		// Keys never saved fall back to these defaults; username stays null until saved, and
		// password is never kept (saveLoginConfig removes it), so it reads null.
		String defaultHost = Constant.OPENFIRE_SERVER;
		int defaultPort = Constant.OPENFIRE_PORT;
		loginConfig.setXmppHost(preferences.getString("xmpp_host", defaultHost));
		loginConfig.setXmppPort(preferences.getInt("xmpp_port", defaultPort));
		loginConfig.setUsername(preferences.getString("username", null));
		loginConfig.setPassword(preferences.getString("password", null));
		loginConfig.setXmppServiceName(preferences.getString("xmpp_service_name", "gmail.com"));
		loginConfig.setAutoLogin(preferences.getBoolean("isAutoLogin", true));
		loginConfig.setNovisible(preferences.getBoolean("isNovisible", false));
		loginConfig.setRemember(preferences.getBoolean("isRemember", true));
		loginConfig.setFirstStart(preferences.getBoolean("isFirstStart", true));
		return loginConfig;
	}
	
	public ProgressDialog getProgressDialog() {
		return pg;
	}

	/**
	 * Stops the background service through LoginUtil and clears the shared counter i.
	 */
	public void stopService() {
		LoginUtil.stopService();
		i = 0;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 默认退出方法
	 */
	public void isExit() {
		new AlertDialog.Builder(ctx).setTitle("确定退出吗?")
				.setNeutralButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}
	
	/**
	 * 提示
	 */
	protected void buiderShow(String msg) {
		// The message goes into a custom TextView, indented by two spaces, in black 18sp text; the
		// null listener lets the close button just dismiss the dialog.
		AlertDialog.Builder builder = new MyAlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		TextView text = new TextView(this);
		text.setText("  " + msg);
		text.setTextColor(Color.BLACK);
		text.setTextSize(18);
		builder.setView(text);
		builder.setPositiveButton("关闭", null);
		builder.show();
	}
	/**
	 * 简单提示信息方法
	 * 
	 * @param msg 提示信息内容
	 */
	/*
	 * 这里封装一个简单Toast提示消息的公共方法
	 * 1、定义一个成员变量Toast mToast
	 * 2、如果mToast成员为null，创建一个新的toast并显示消息文本，反之就直接设置已创建Toast的文本显示
	 * 3、统一显示已经设置好的mToast
	 */
	public void showMsg(String msg) {
		// Reusing one Toast makes quick repeated calls replace the shown message instead of
		// queuing several toasts one after another.
		if (mToast == null) {
			mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(msg);
		}
		mToast.show();
	}
}
