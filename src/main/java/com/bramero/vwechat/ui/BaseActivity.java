/*
 * Base for the app's fragment activities. onCreate applies the saved language, title-bar
 * background and transparent status bar. It also passes the activity to
 * ActivityManager.addActivity and registers a receiver for the close-system-dialogs broadcast, and
 * onDestroy undoes both. Shared UI helpers cover a reused toast, progress and loading dialogs, and
 * alert prompts, and each does nothing once the window is gone or the activity is finishing.
 * onResume uses the cached GO_BACK_TIME and the application's auto flag to decide whether to open
 * the gesture-lock screen. The class also shows denied-permission prompts and installs APKs,
 * including a detour through the unknown-sources settings screen under request code 9876.
 */
package com.bramero.vwechat.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.TitleBar;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.addressbook.presenter.UpdateTaskPresenter;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.util.PhoneRightsUtils;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.io.IOException;

public class BaseActivity extends FragmentActivity {
	/**
	 * Points at this activity. installNormal and getCurrentUser use it as their context.
	 */
	protected Context ctx = this;
	private final String TAG = BaseActivity.class.getSimpleName();

	public Dialog dialog;
	private Toast toast;
	private LoadingDialog mLoadingDialog;
	private ACache mCache;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		VWeChatApplication.applySavedLanguage(this);
		super.onCreate(savedInstanceState);
		new TitleBar().applyTitleBarBackground(this, R.drawable.top_bg1);
		ImmersionBar.with(this).transparentStatusBar().init();
		mCache = ACache.get(this);
		// A default loading dialog with fixed text. showLoadingDialog() reuses it, and
		// showLoadingDialog(String) replaces it.
		mLoadingDialog = new LoadingDialog(this, R.style.dialogNeed, "正在努力加载.....");
		ActivityManager.addActivity(this);
		try {
			// From API 33 the flagged overload is used so the receiver is marked not exported. A
			// registration failure is only printed and creation continues.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS), Context.RECEIVER_NOT_EXPORTED);
			}else {
				registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * One Toast is reused, so rapid calls replace the visible text instead of queuing a toast per
	 * call.
	 */
	public void showToast(String msg) {
		if (getWindow() == null || isFinishing()) return;
		// 复用同一个toast
		if (toast == null) {
			toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}

	public void showToast(CharSequence msg) {
		if (getWindow() == null || isFinishing()) return;
		// 复用同一个toast
		if (toast == null) {
			toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);

		} else {
			toast.setText(msg);
		}

		toast.show();

	}

	/**
	 * Gravity is set on the shared toast, so later showToast calls without a position keep this
	 * placement.
	 */
	public void showToast(CharSequence text, int gravity, int x, int y) {
		if (getWindow() == null || isFinishing()) return;
		if (null == toast) {
			toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
		}
		toast.setGravity(gravity, x, y);
		toast.show();
	}

	public void showProgressDialog(Context context) {
		if (getWindow() == null || isFinishing()) return;
		LayoutInflater factory = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View loadV = factory.inflate(R.layout.load_dialog, null);
		// Each call builds a new dialog and overwrites this field. dismissProgressDialog closes
		// only the most recent one.
		getResourceDialog = new Dialog(context, R.style.FullScreenDialog1);
		getResourceDialog.setContentView(loadV);
		getResourceDialog.show();
	}

	public Dialog getResourceDialog;

	public void dismissProgressDialog() {
		if (getWindow() == null || isFinishing()) return;
		if (getResourceDialog != null) {
			getResourceDialog.dismiss();
		}
	}

	/**
	 * The positive button has no listener, so pressing it just closes the dialog. Nothing is shown
	 * if the activity is finishing.
	 */
	protected void buiderShow(String value) {
		AlertDialog.Builder builder = new MyAlertDialog.Builder(this);
		builder.setTitle(getString(R.string.friendly_reminder));
		builder.setMessage(value);
		builder.setPositiveButton(R.string.confirm, null);

		if (!isFinishing()) {
			builder.show();
		}
	}

	/**
	 * A null or empty uid falls back to the logged-in member ID.
	 */
	public String getCurrentUser(String uid) {
		if (StringUtils.isEmpty(uid)) {
			return LoginUtil.getMemberID(ctx);
		}
		return uid;
	}

	public void showOffLineTis(Context context) {
		Toast.makeText(context, R.string.offline_mode_prompt, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 加载状态
	 */
	public final static int STATE_NONE = 0; // 无数据
	public final static int STATE_REFRESH = 1; // 刷新中
	public final static int STATE_LOADMORE = 2; // 加载更多
	public final static int STATE_NOMORE = 3; // 加载更多中------没有更多数据
	/**
	 * Static, so one value is shared by every activity rather than kept per screen.
	 */
	public static int mState = STATE_NONE; // 当前载入中的状态

	/**
	 * 返回上一级页面
	 */
	protected void baseGoBack() {
		Runtime runtime = Runtime.getRuntime();
		try {
			// Runs the shell command "input keyevent" with the back key code in a separate
			// process. An IOException is only printed.
			runtime.exec("input keyevent " + KeyEvent.KEYCODE_BACK);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从后台返回时调用，当前为空实现
	 */
	private void resumeHook() {

	}

	/**
	 * 检测网络是否可用
	 *
	 */
	public boolean detect(BaseActivity context) {
		// 检测网络是否可用
		if (!NetworkUtils.isAvailable(context)) {
			// Shows the toast and returns false when no network is available. Otherwise it returns
			// true without any message.
			Toast.makeText(context, R.string.network_unavailable,Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	public void showLoadingDialog(String message) {
		if (getWindow() == null || isFinishing()) return;
		try {
			// Replaces the default dialog, so later no-argument calls show this message.
			mLoadingDialog = new LoadingDialog(this, R.style.dialogNeed, message);
			mLoadingDialog.show();
		} catch (Exception e) {
			LogFileUtil.getInstance().logException(e);
		}
	}

	public void showLoadingDialog() {
		if (getWindow() == null || isFinishing()) return;
		try {
			mLoadingDialog.show();
		} catch (Exception e) {
			LogFileUtil.getInstance().logException(e);
		}
	}

	public void dismissLoadingDialog() {
		if (getWindow() == null || isFinishing()) return;
		// Dismisses only when the dialog exists and is currently showing.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			try {
				mLoadingDialog.dismiss();
			} catch (Exception e) {
				LogFileUtil.getInstance().logException(e);
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Counts unknown-sources prompts. installNormal shows the prompt only while this is 0, so at
	 * most once per activity instance.
	 */
	int noCount = 0;

	@Override
	protected void onResume() {
		// Marks the shared cache "start" entry before the gesture check.
		mCache.put("start", "true");
		// 是否开启手势密码
		if (!LoginUtil.isPasswordEmpty(LoginUtil.getLN(BaseActivity.this))) {
			if (VWeChatApplication.getInstance().isAuto) {
				LoginUtil.startGestures(BaseActivity.this);
			} else if (!StringUtils.isEmpty(mCache.getAsString("GO_BACK_TIME"))) {
				String backTime = mCache.getAsString("GO_BACK_TIME");
				if (System.currentTimeMillis() - Long.valueOf(backTime) > 1000 * 60 * 5) {
					LoginUtil.startGestures(BaseActivity.this);
				}
			}
		} else {
			VWeChatApplication.getInstance().setAuto(false);
		}
		// Runs only after GO_BACK_TIME has been cached. The address-update check also needs the
		// update_address_notify preference to be true.
		if (!StringUtils.isEmpty(mCache.getAsString("GO_BACK_TIME"))) {
			resumeHook();
			SharedPreferences preferences = VWeChatApplication.getApplication().getSharedPreferences("update_address",
					Context.MODE_PRIVATE);
			if (preferences.getBoolean("update_address_notify", false)) {
				UpdateTaskPresenter.getInstance().checkHasNews();
			}
		}
		// super.onResume runs after the gesture and update checks.
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Closes the latest progress dialog before the activity leaves the foreground.
		dismissProgressDialog();
		super.onPause();
	}


	/**
	 * 关闭系统对话框广播（Home键、最近任务），当前不做处理
	 */
	private final BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		final String reasonKey = "reason";
		final String homeKeyValue = "homekey";
		final String recentAppsKeyValue = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.removeActivity(this);
		unregisterReceiver(mHomeKeyEventReceiver);
	}

	/**
	 * Opens this app's system details page as a new task, then closes the prompt.
	 */
	private void openAppSettings(DialogInterface dialogInterface, int which) {
		Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", getPackageName(), null));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		dialogInterface.dismiss();
	}

	private static void dismissDialog(DialogInterface dialogInterface, int which) {
		dialogInterface.dismiss();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == PhoneRightsUtils.requestCode) {
			String rightsRefusedTips = "";
			// grantResults is read at the same index as permissions. A later denied permission
			// overwrites an earlier message. If storage and then images are both denied, only the
			// media message is shown, in a single dialog.
			for (int i = 0; i < permissions.length; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
					switch (permissions[i]) {
						case Manifest.permission.READ_EXTERNAL_STORAGE:
						case Manifest.permission.WRITE_EXTERNAL_STORAGE:
							rightsRefusedTips = getString(R.string.storage_permission_required_for_upload_download);
							break;
						case Manifest.permission.READ_MEDIA_IMAGES:
						case Manifest.permission.READ_MEDIA_AUDIO:
						case Manifest.permission.READ_MEDIA_VIDEO:
							rightsRefusedTips = "您未授权媒体访问权限，无法使用照片、视频功能，请自行前往设置中开启";
							break;
						default:
							break;
					}
				}
			}
			// Empty means nothing was denied or only permissions outside the listed cases were
			// denied.
			if (!rightsRefusedTips.isEmpty()) {
				AlertDialog.Builder builder = new MyAlertDialog.Builder(this);
				builder.setTitle(getString(R.string.permission_prompt));
				builder.setMessage(rightsRefusedTips);
				builder.setPositiveButton(R.string.confirm, BaseActivity::dismissDialog)
						.setNegativeButton(getString(R.string.go_to_settings), this::openAppSettings);
				builder.create().show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Retries the install with the path saved before leaving for the settings screen, whatever
		// the result code. Because noCount is already 1, a still-missing permission makes
		// installNormal return without another prompt.
		if (requestCode == 9876) {
			if (StringUtils.isNotEmpty(VWeChatApplication.getInstance().getInstallPath())) {
				installNormal(VWeChatApplication.getInstance().getInstallPath());
			}
		}
	}

	// 安装applicaiton
	public void installNormal(String filePath) {
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// From API 24 the APK is passed through FileProvider. The authority must match a provider
		// declared in the manifest.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// android 7.0 以上使用FileProvider
			Uri contentUri = FileProvider.getUriForFile(ctx, "com.bramero.vwechat.fileProvider", new File(filePath));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(contentUri, "application/vnd.android.package-archive");// 对应apk类型
			// From API 26 installing needs the unknown-sources permission. Without it the method
			// stores the path in the application, offers the settings screen under code 9876, and
			// returns without launching the installer.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !ctx.getPackageManager().canRequestPackageInstalls()) {
				if (noCount == 0) {
					new MyAlertDialog.Builder(this).setTitle(getString(R.string.friendly_reminder))
							.setCancelable(false)
							.setMessage(getString(R.string.security_install_permission))
							.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									Uri packageURI = Uri.parse("package:" + getPackageName());
									Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
									VWeChatApplication.getInstance().setInstallPath(filePath);
									startActivityForResult(intent, 9876);
								}
							})
							.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.show();
					noCount++;
				}
				return;
			}
		} else {
			intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
		}
		try {
			ctx.startActivity(intent);
			// When the context is a GlobalDialogActivity, that activity finishes once the
			// installer has been launched.
			if (ctx.getClass().getName().contains("GlobalDialogActivity")) {
				((Activity) ctx).finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
