/*
 * Base activity for the task screens. In onCreate it gets an ACache, builds a loading dialog,
 * registers with ActivityManager and listens for the system close-dialogs broadcast. The receiver
 * sets the application's go-back flag when the home or recent-apps key closes system dialogs.
 * onResume then uses that flag, the auto flag and the cached GO_BACK_TIME to decide whether to
 * open the gesture password screen, and always clears the go-back flag afterwards. onPause and
 * onResume write "false" and "true" under the cache key "start".
 */
package com.bramero.vwechat.ui.im.work;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.ActivityManager;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;

/**
 * 项目Base类
 *
 */
public class BaseTaskActivity extends Activity {
	
	/**
	 * Field initializers run before onCreate, so this already refers to the activity when onCreate
	 * uses it.
	 */
	protected Context context =this;
	
	
	private LoadingDialog dialog2;
	private final String tag = "BaseActivity";
	/**
	 * Public so subclasses can assign it; dismissDialog closes it on every pause.
	 */
	public Dialog dialog;
	private ACache cache;

	/**
	 * 检测网络
	 */
	public boolean checkNetwork(BaseTaskActivity activity) {
		// Shows a toast and returns false when NetworkUtils reports no usable network.
		if (!NetworkUtils.isAvailable(activity)) {
			Toast.makeText(activity, "当前网络不可用，请恢复网络后重试！", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	public void dismissDialog() {
		if (null != dialog) {
			dialog.dismiss();
		}
	}


	public void showOfflineToast(Context context) {
		Toast.makeText(context, "离线模式无法使用此功能，请恢复网络后重新登录！", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onPause and onResume write to the cache, so it must be set here; onCreate always runs
		// before them.
		cache = ACache.get(context);
		dialog2 = new LoadingDialog(this, R.style.dialogNeed, "正在努力加载.....");
		// Paired with unregisterReceiver in onDestroy; subclasses get both only if they call
		// through to super.
		registerReceiver(systemDialogReceiver, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
		ActivityManager.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.removeActivity(this);
		unregisterReceiver(systemDialogReceiver);
	}

	@Override
	protected void onPause() {
		dismissDialog();
		cache.put("start", "false");
		super.onPause();
	}

	@Override
	protected void onResume() {
		cache.put("start", "true");
		// When the stored password for the current login name is empty, auto mode is turned off
		// and no gesture screen is opened.
		boolean passwordEmpty = LoginUtil.isPasswordEmpty(LoginUtil.getLN(this));
		if (passwordEmpty) {
			VWeChatApplication.getInstance().setAuto(false);
		} else {
			if (VWeChatApplication.getInstance().isAuto) {
				//打开手势密码
				LoginUtil.startGestures(this);
			}else if (VWeChatApplication.getInstance().isGoBack()) {
				// After a home or recent-apps exit, the gesture screen opens only if GO_BACK_TIME
				// is over 1000*60*5 = 300000 ms old; a value 200000 ms old does not trigger it. A
				// non-numeric value makes Long.valueOf throw.
				String backTime = cache.getAsString("GO_BACK_TIME");
				if (!StringUtils.isEmpty(backTime)) {
					long back = Long.valueOf(backTime);
					long now = System.currentTimeMillis();
					long diff = now - back;
					if (diff > (1000*60*5)) {
						LoginUtil.startGestures(this);
					}
				}
			}
		}

		// Cleared on every resume, so a later resume without a new home or recent-apps press does
		// not check the timeout again.
		VWeChatApplication.getInstance().setGoBack(false);
		super.onResume();
	}


	//将全局的设置GO_BACK状态的广播注册到此处
	private BroadcastReceiver systemDialogReceiver = new BroadcastReceiver() {
		String SYSTEM_DIALOG_REASON_KEY = "reason";
		String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
		String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);

				// Both keys set the flag; the recent-apps branch only skips setting it when it is
				// already true.
				if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_HOME_KEY)) {
					// 监听到home键
					VWeChatApplication.getInstance().setGoBack(true);
				} else if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_RECENT_APPS)) {
					// 监听到最近任务列表键
					if (!VWeChatApplication.getInstance().isGoBack())
						VWeChatApplication.getInstance().setGoBack(true);
				}
			}
		}
	};


}
