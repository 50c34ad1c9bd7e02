package com.bramero.vwechat.keepalive;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.theother.EnterpriseCutscenesActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Foreground wake service that polls once a second to show or hide the desktop float.
 */
public class WakeMainService extends WakeService {

	private boolean floatShown = false;
	// The service stops and is started again after every start, so only the first instance polls.
	private static boolean polling = false;
	private static WindowManager windowManager;
	private static WindowManager.LayoutParams layoutParams;
	private ImageView floatView;
	/**
	 * Each message 1 re-posts itself after 1000 ms, so one message keeps the poll running. The
	 * float is shown only while the setting is on and a home app is on top; otherwise it is
	 * removed.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// An exception thrown before the re-post is swallowed and the next message is
			// still queued, so the poll keeps running.
			try {
			if (msg.what == 1) {
				if (!VWeChatApplication.getInstance().getSpUtil().isShowDesktopFloat()) {
					if (floatShown) {
						windowManager.removeView(floatView);
						floatShown = false;
					}
				} else {
					if (isLauncherOnTop()) {
						if (!floatShown) {
							addFloatView();
						}
					} else {
						if (floatShown) {
							windowManager.removeView(floatView);
							floatShown = false;
						}
					}
				}
				handler.sendEmptyMessageDelayed(1, 1000);
			}
			} catch (Exception e) {
				handler.sendEmptyMessageDelayed(1, 1000);
			}
			return false;
		}
	});

	/**
	 * Builds a new view and layout on each call. It is only called while floatShown is false, so
	 * one float exists at a time.
	 */
	private void addFloatView() {
		floatView = new ImageView(getApplicationContext());
		floatView.setBackgroundResource(R.drawable.desktop_suspend);
		windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new WindowManager.LayoutParams();
		// Overlay window type depends on API level. Both types need the draw-over-apps permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}
		layoutParams.format = PixelFormat.RGBA_8888;
		// Not focusable and not touch-modal, so key input and touches outside the float go to the
		// app beneath.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

		layoutParams.width = (int) VWeChatApplication.getApplication().getResources().getDimension(R.dimen.float_size);
		layoutParams.height = (int) VWeChatApplication.getApplication().getResources().getDimension(R.dimen.float_size);

		floatView.setOnTouchListener(new View.OnTouchListener() {
			int downX, downY;
			int startX, startY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = (int) event.getRawX();
					downY = (int) event.getRawY();
					startX = layoutParams.x;
					startY = layoutParams.y;
					break;
				case MotionEvent.ACTION_MOVE:
					// Moves by the finger's raw offset from the press point. Example: press at
					// x=160 with the window at 50, finger now at 220, so x = 50 + 60 = 110.
					int deltaX = ((int) event.getRawX() - downX);
					int deltaY = ((int) event.getRawY() - downY);
					layoutParams.x = startX + deltaX;
					layoutParams.y = startY + deltaY;
					windowManager.updateViewLayout(floatView, layoutParams);
					break;
				case MotionEvent.ACTION_UP:
					int xDistance = (int) event.getRawX() - downX;
					int yDistance = (int) event.getRawY() - downY;
					int upX = (int) event.getRawX();
					int deltaXx = Math.abs(xDistance);
					int deltaYy = Math.abs(yDistance);

					// 松手后贴靠到屏幕左右边缘
					layoutParams.x = windowManager.getDefaultDisplay().getWidth() / 2 - layoutParams.width / 2;
					if (upX < windowManager.getDefaultDisplay().getWidth() / 2) {
						layoutParams.x = -layoutParams.x;
					}
					windowManager.updateViewLayout(floatView, layoutParams);
					// Under 8 px on both axes counts as a tap and opens the app. A longer drag
					// only snaps.
					if (deltaXx < 8 && deltaYy < 8) {
						returnToApp();
					}

					break;
				default:
					break;
				}
				// Consumes every event, so the view never gets click handling.
				return true;
			}
		});
		// Added first, then moved to the right edge, a third of the height above centre. Example:
		// height 1920 gives y = -640.
		windowManager.addView(floatView, layoutParams);
		layoutParams.x = windowManager.getDefaultDisplay().getWidth() / 2 - layoutParams.width / 2;
		layoutParams.y = -windowManager.getDefaultDisplay().getHeight() / 3;
		windowManager.updateViewLayout(floatView, layoutParams);
		floatShown = true;
	}

	private ActivityManager activityManager = null;

	/**
	 * Packages of every activity that resolves the HOME intent, so any installed launcher counts.
	 */
	private List getHomePackages() {
		List names = new ArrayList();
		PackageManager packageManager = this.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo) {
			names.add(ri.activityInfo.packageName);
		}
		return names;
	}

	private void returnToApp() {
		Toast.makeText(this, "正在返回" + VWeChatApplication.getApplication().getString(R.string.app_name) + "...",
				Toast.LENGTH_SHORT).show();
		this.getSharedPreferences("first", Context.MODE_PRIVATE);

		Intent intent = new Intent();
		// A service has no task of its own, so the activity needs FLAG_ACTIVITY_NEW_TASK.
		intent.setClass(this, EnterpriseCutscenesActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

	}

	/**
	 * Looks only at the single top task. An empty task list throws here, and the poll's catch
	 * swallows it.
	 */
	public boolean isLauncherOnTop() {

		if (activityManager == null) {
			activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		}
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
		List launcherPackName = getHomePackages();
		if (launcherPackName.contains(runningTaskInfos.get(0).topActivity.getPackageName())) {
			return true;
		}
		return false;
	}

	@Override
	public void onCreate() {
		// From API 26, startForeground must follow startForegroundService promptly, so it runs
		// before anything else.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Same id -16 as the notification posted in createNotification, so both share one
			// entry.
			startForeground(-16, createNotification());
		}
		super.onCreate();
		if (!polling) {
			polling = true;
			handler.sendEmptyMessage(1);
		}

	}

	/**
	 * Stops itself on every start. Binding throws.
	 */
	public static class NotifyInnerService extends MyBaseService {
		@Override
		public IBinder onBind(Intent intent) {
			throw new UnsupportedOperationException("Not yet implemented");
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForeground(-16, createNotification());
		}
		
		// The parent start logs, calls startForeground again and then stopSelf. This service
		// therefore stops after every start, and its onDestroy sends the wake broadcast.
		return super.onStartCommand(intent, flags, startId);
	}

}
