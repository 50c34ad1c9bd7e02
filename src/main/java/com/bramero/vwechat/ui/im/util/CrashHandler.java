/*
 * Becomes the default handler for uncaught exceptions across the process. On a crash it saves the
 * app log, shows a toast and writes build details plus the stack trace to a file on external
 * storage. It then finishes every activity, relaunches the home or login screen and kills the
 * process. init must run with a context before any crash, because the toast and device-info steps
 * use that stored context.
 */
package com.bramero.vwechat.ui.im.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.bramero.vwechat.LoginActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.ActivityManager;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.rennodor.utils.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * The handler that was installed before init; it is called only when handleException returns
	 * false.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	private static CrashHandler instance = new CrashHandler();
	private Context context;
	/**
	 * Filled by collectDeviceInfo and read by saveCrashLog, so it must be filled before the log is
	 * written; entries stay in the map across calls.
	 */
	private Map<String, String> deviceInfo = new HashMap<String, String>();
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * Saves the earlier default handler before replacing it, so it can still be called later.
	 */
	public void init(Context ctx) {
		context = ctx;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace();
		LogFileUtil.getInstance().saveLog();
		// handleException returns false only for a null throwable, so any real crash takes the
		// restart branch, after a three-second pause that lets the toast show.
		if (!handleException(ex) && defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			ActivityManager.finishAll();

			// Users for whom isWorkedUser is true go to the home tab with isLogin false, and all
			// others go to login. NEW_TASK is needed when starting from the application context,
			// and CLEAR_TASK removes the old stack.
			if (LoginUtil.isWorkedUser(VWeChatApplication.getApplication())) {
				Intent ToIntent = new Intent(VWeChatApplication.getApplication(), HomeTabHostAcitivity.class);
				ToIntent.putExtra("isHasNew", LoginUtil.getParam1());
				ToIntent.putExtra("isLogin", false);
				ToIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				VWeChatApplication.getApplication().startActivity(ToIntent);
				android.os.Process.killProcess(android.os.Process.myPid());
			} else {
				Intent ToIntent2 = new Intent(VWeChatApplication.getApplication(), LoginActivity.class);
				ToIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				VWeChatApplication.getApplication().startActivity(ToIntent2);
				android.os.Process.killProcess(android.os.Process.myPid());
			}

		}
	}

	public boolean handleException(final Throwable ex) {

		if (ex == null) {
			return false;
		}
		// A new thread with its own Looper can show the toast even when the crashing thread has
		// none.
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				Toast.makeText(context, "很抱歉,程序出现异常,请重新登录！", Toast.LENGTH_LONG).show();
				Looper.loop();
			}
		}.start();
		collectDeviceInfo(context);
		saveCrashLog(ex);

		return true;
	}

	public void collectDeviceInfo(Context ctx) {
		try {
			deviceInfo.put("versionName", AppUtils.getVersionName(ctx));
			deviceInfo.put("versionCode", String.valueOf(AppUtils.getVersionCode(ctx)));
		} catch (Exception e) {
		}

		// For static fields the argument to field.get is ignored, so each readable Build field
		// becomes one name/value entry.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				deviceInfo.put(field.getName(), field.get("").toString());
				Log.d("CrashHandler", field.getName() + ":" + field.get(""));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	private String saveCrashLog(Throwable ex) {

		// The log body is one key=value line per device-info entry, with CRLF endings, followed by
		// the trace text.
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			sb.append(key + "=" + value + "\r\n");
		}

		StringWriter writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		ex.printStackTrace(pw);
		Throwable cause = ex.getCause();

		// Walks the cause chain and appends each cause's own trace after the top-level trace.
		while (cause != null) {
			cause.printStackTrace(pw);
			cause = cause.getCause();
		}
		pw.close();

		String result = writer.toString();
		sb.append(result);

		long timestamp = System.currentTimeMillis();
		String time = dateFormat.format(new Date());
		// The name joins the second-resolution formatted time with the raw epoch milliseconds, so
		// two crashes in the same second still get different files.
		String fileName = "crash-" + time + "-" + timestamp + ".log";

		// Writes only when external storage is mounted. Returns the file name on success, and null
		// when storage is unmounted or the write fails.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "v-crash-log");
				Log.i("CrashHandler", dir.toString());
				if (!dir.exists()) {
					dir.mkdir();
				}
				FileOutputStream fos = new FileOutputStream(new File(dir, fileName));
				fos.write(sb.toString().getBytes());
				fos.close();
				return fileName;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
