/*
 * Shows a dialog that cannot be cancelled by the user, downloads an APK from a URL on a background
 * AsyncTask, mirrors progress in a status-bar notification, and opens the package installer when
 * done. The four-argument constructor posts notification id 1 and starts the task. The task
 * reports to the main-thread handler with codes 0 (total size), 1 (bytes so far), 2 (finished) and
 * 3, 4 or 5 (failures). Code 2 dismisses the dialog and queues code 6, which swaps in a
 * tap-to-install notification id 2, records the result in VersionInfoUtils and calls installApk.
 * The cancelled flag is shared between the UI thread and the worker loop, and the static
 * downloading flag is set while a download runs.
 */
package com.bramero.vwechat.util.newVersion;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.service.checkUpAddressUtil;
import com.bramero.vwechat.ui.ActivityManager;
import com.bramero.vwechat.util.newVersion.upnewversion.TimerTaskService;
import com.rennodor.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DownloadDialog extends Dialog implements DialogInterface {
	Button cancelButton;

	private TextView percentText;// 进度百分比
	private TextView currentSizeText;
	private TextView totalSizeText;
	private ProgressBar progressBar;

	/**
	 * Checked by the worker loop after each chunk; dismiss() and onCancelled() set it on the UI
	 * thread, so the loop ends after its current write.
	 */
	private boolean cancelled = false; // 是否停止下载

	/** 正在下载 */
	public static boolean downloading = false;
	/**
	 * Assigned only by startDownload, which only the four-argument constructor calls; the cancel
	 * button and the failure cases of the handler call its onCancelled.
	 */
	DownLoadTask downloadTask = null; // 任务

	/**
	 * Set by the worker to the text after the last slash of downloadUrl, e.g. a URL ending in
	 * /files/app.apk gives app.apk; case 6 joins it with saveDirectory to find the installer file.
	 */
	String fileName = "";

	Context context;

	String downloadUrl = "";
	private String saveDirectory;// 保存目录

	private String appName;// 应用名称,用于显示通知时的名称
	private String versionName;
	private int iconResId;// 应用图标，用于显示通知

	/** Notification通知管理器 */
	NotificationManager notificationManager;
	Notification notification;

	int progressValue = 0;
	/**
	 * Content length from handler case 0. When the server sends no length, getContentLength gives
	 * -1, so updateProgress cancels the notification at the first progress update.
	 */
	int totalSize = 0;

	/**
	 * When true, onCancelled logs the user out and kills the process.
	 */
	boolean logoutOnCancel;

	/**
	 * Inflates the layout and wires the cancel button only; it sets no URL or context field and
	 * starts no download.
	 */
	public DownloadDialog(Context context, int theme) {
		super(context, theme);
		this.setCancelable(false);
		this.setContentView(R.layout.download_apk_dialog);
		bindViews();
		setupListeners();
	}

	/**
	 * @param logoutOnCancel 取消下载后是否执行注销操作
	 */
	public DownloadDialog(Context context, String downloadUrl, String saveDirectory, boolean logoutOnCancel) {
		this(context, R.style.dialogNeed);
		this.setCancelable(false);
		this.downloadUrl = downloadUrl;
		this.context = context;
		// An empty directory argument falls back to the application's common document directory.
		if (saveDirectory.equals("")) {
			this.saveDirectory = VWeChatApplication.getInstance().commonDocumentDirPath();
		} else {
			this.saveDirectory = saveDirectory;
		}
		this.logoutOnCancel = logoutOnCancel;
		this.setContentView(R.layout.download_apk_dialog);
		bindViews();
		setupListeners();
		this.setCancelable(false);
		appName = context.getString(R.string.app_name);
		iconResId = R.drawable.icon_v;
		// The notification must exist before the download starts, because updateProgress and the
		// handler reuse notificationManager and notification.
		showDownloadNotification();

		startDownload();
	}

	private void startDownload() {
		downloading = true;
		downloadTask = new DownLoadTask();
		// doInBackground ignores this argument.
		downloadTask.execute("");
	}

	private void setupListeners() {
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Calls the task's onCancelled directly instead of AsyncTask.cancel, so the worker
				// stops only when it next sees the cancelled flag.
				downloadTask.onCancelled();
				notificationManager.cancel(1);
				DownloadDialog.this.cancel();
				dismiss();

			}
		});
	}

	private void bindViews() {
		cancelButton = (Button) findViewById(R.id.button1);
		percentText = (TextView) findViewById(R.id.resultLeft);
		currentSizeText = (TextView) findViewById(R.id.nowsize_tv);
		totalSizeText = (TextView) findViewById(R.id.maxsize_tv);
		progressBar = (ProgressBar) findViewById(R.id.uploadbar);
	}

	@TargetApi(Build.VERSION_CODES.M)
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void showDownloadNotification() {
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.window_download);

		// The PendingIntent uses request code 1. From Android 12 (S) it also sets FLAG_IMMUTABLE,
		// because that level requires every PendingIntent to declare its mutability.
		Intent intent = new Intent(context, getClass());
		PendingIntent contentIntent = null;
		int sdk = android.os.Build.VERSION.SDK_INT;
		if (sdk >= android.os.Build.VERSION_CODES.S) {
			contentIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} else {
			contentIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		// From Android 8 (O) a notification must name a channel, so the channel is created first;
		// creating an existing channel again only updates it.
		if (sdk >= android.os.Build.VERSION_CODES.O) {
			//android8.0以上通知处理
			String CHANNEL_ID = "com.bramero.vwechat";//前缀是应用包名
			String CHANNEL_NAME = "版本更新";
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
			notificationManager.createNotificationChannel(channel);


			notification = new Notification.Builder(context, CHANNEL_ID)
					.setSmallIcon(android.R.drawable.stat_sys_download)
					.setTicker(context.getString(R.string.downloading_text))
					.setContent(contentView)
					.setContentIntent(contentIntent)
					.setAutoCancel(true)
					.build();

		} else {
			Notification.Builder mBuilder = new Notification.Builder(context);
			notification = mBuilder.setSmallIcon(android.R.drawable.stat_sys_download)
					.setTicker(context.getString(R.string.downloading_text))
					.setContent(contentView)
					.setContentIntent(contentIntent)
					.build(); // 构建一个通知
		}
		// Plain assignment replaces every flag the builder set, including auto-cancel on Android 8
		// and above, so the user cannot swipe this notification away.
		notification.when = System.currentTimeMillis();
		notification.flags = Notification.FLAG_NO_CLEAR;
		contentView.setTextViewText(R.id.tv_titleInfo, appName + "新版本");

		contentView.setImageViewResource(R.id.down_img, iconResId);
		contentView.setTextViewText(R.id.tv_titleInfo1, new SimpleDateFormat("HH:mm")
				.format(new Date()));

		contentView.setTextViewText(R.id.tv_titleInfoRemind, "");
		contentView.setTextViewText(R.id.tv_titleInfoPercent, "0%");
		notificationManager.notify(1, notification);
	}

	/**
	 * Called from handler case 1 with the bytes read so far. For example, 3,000,000 of 12,000,000
	 * gives (int)(0.25 × 100) = 25%. The float cast keeps the division from truncating to 0. At or
	 * past totalSize, notification 1 is removed instead.
	 */
	private void updateProgress(int progressValue) {
		if (progressValue >= totalSize) {
			notificationManager.cancel(1);
		} else {
			// Reuses the RemoteViews attached in showDownloadNotification; posting again with id 1
			// updates the notification in place.
			RemoteViews contentView = notification.contentView;
			contentView.setProgressBar(R.id.uploadbar, totalSize, progressValue,
					false);
			contentView.setTextViewText(R.id.tv_titleInfo1,
					new SimpleDateFormat("HH:mm").format(new Date()));
			contentView.setTextViewText(
					R.id.tv_titleInfoPercent,
					(int) (((float) progressValue / totalSize) * 100) + "%");
			notificationManager.notify(1, notification);
		}

	}

	@Override
	public void dismiss() {
		// Setting the flag here stops the worker loop whenever the dialog closes, for any reason.
		cancelled = true;
		super.dismiss();
	}

	/** 安装新版 */
	public void installApk(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		int sdk = Build.VERSION.SDK_INT;
		if (sdk >= Build.VERSION_CODES.N) {
			Uri apkUri = FileProvider.getUriForFile(context, "com.bramero.vwechat.fileProvider", new File(path));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
			if (sdk >= Build.VERSION_CODES.O) {
				// From Android 8 the app needs permission to install unknown apps. Without it, the
				// path is stored on the application object and the settings screen opens for
				// result with request code 9876, and the method returns before installing. This
				// branch needs context to be an Activity, or the cast throws.
				boolean haveInstallPermission = context.getPackageManager().canRequestPackageInstalls();
				if (!haveInstallPermission) {//没有获取安装未知应用来源权限，重定向到安装权限授权界面
					Uri packageUri = Uri.parse("package:" + context.getPackageName());
					Intent downloadIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
					VWeChatApplication.getInstance().setInstallPath(path);
					((Activity)context).startActivityForResult(downloadIntent, 9876);
					return;
				}
			}
		} else {
			intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
		}

			try {
				context.startActivity(intent);
				// After the installer starts, a host activity whose class name contains
				// GlobalDialogActivity is finished. Any exception from startActivity is printed
				// and ignored.
				if (context.getClass().getName().contains("GlobalDialogActivity")) {
					((Activity) context).finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/** 注销退出 */
	public void logoutAndExit() {
		// The user is logged out and the log line written before the activities finish and the
		// process is killed.
		LoginUtil.logout("no");
		LogFileUtil.getInstance().writeDefaultLog("logout by downloaddialog");
		ActivityManager.finishActivities();
		Process.killProcess(Process.myPid());
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// The worker sends this message before reading any data, so the bar maximum and
				// totalSize are set before any case 1 message arrives.
				case 0:
					int totalSize = msg.getData().getInt("TOTALSIZE");
					String unit = msg.getData().getString("APKSIZE");
					progressBar.setMax(totalSize);
					DownloadDialog.this.totalSize = totalSize;
					totalSizeText.setText(unit);
					break;
				case 1:
					int val = msg.getData().getInt("size");
					currentSizeText.setText(FileUtils.byteCountToDisplaySize(val) + "/");
					// The percent comes from the bar's previous progress, because setProgress(val)
					// runs after it.
					percentText.setText((int) ((((float) progressBar
							.getProgress()) / progressBar.getMax() * 100))
							+ "%");
					progressBar.setProgress(val);
					updateProgress(val);
					break;
				case 2:
					// Install work runs in a separate code 6 message after the dialog closes.
					// Success reports "1"; cases 3, 4 and 5 report "0".
					dismiss();
					handler.sendEmptyMessage(6);
					checkUpAddressUtil.reportAsync(LoginUtil.getMemberID(),"客户端版本","版本更新","1","");
					break;
				case 3:
				// Code 5 comes from FileNotFoundException, which HttpURLConnection throws when
				// reading the body of an HTTP error response such as 404. Code 3 covers every
				// other failure except ConnectException.
				case 5:
					Toast.makeText(context, R.string.download_failed, Toast.LENGTH_SHORT).show();
					downloadTask.onCancelled();
					notificationManager.cancel(1);
					checkUpAddressUtil.reportAsync(LoginUtil.getMemberID(),"客户端版本","版本更新","0","");
					break;
				case 4:
					Toast.makeText(context, R.string.download_failed_check_network,
							Toast.LENGTH_SHORT).show();
					downloadTask.onCancelled();
					notificationManager.cancel(1);
					checkUpAddressUtil.reportAsync(LoginUtil.getMemberID(),"客户端版本","版本更新","0","");
					break;
				case 6:
					notificationManager.cancel(1);

					Uri uri = Uri.fromFile(new File(
							saveDirectory, fileName));
					Intent it = new Intent(Intent.ACTION_VIEW);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					int ios = Build.VERSION.SDK_INT;
					if (ios >= Build.VERSION_CODES.N) {

						Uri apkUri = FileProvider.getUriForFile(context, "com.bramero.vwechat.fileProvider", new File(
								saveDirectory, fileName));
						it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						it.setDataAndType(apkUri, "application/vnd.android.package-archive");

					} else {
						it.setDataAndType(
								uri,
								"application/vnd.android.package-archive");
					}

					PendingIntent contentIntent = null;
					int sdk = android.os.Build.VERSION.SDK_INT;
					if (sdk >= android.os.Build.VERSION_CODES.S) {
						// Request code 2 keeps this PendingIntent apart from the request-code-1
						// intent of the progress notification.
						contentIntent = PendingIntent.getActivity(context, 2, it, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					} else {
						contentIntent = PendingIntent.getActivity(context, 2, it, PendingIntent.FLAG_UPDATE_CURRENT);
					}

					RemoteViews contentView = new RemoteViews(
							context.getPackageName(), R.layout.window_download);
					contentView.setTextViewText(R.id.tv_titleInfo, context.getString(R.string.download_complete));
					contentView.setTextViewText(R.id.tv_titleInfo1, new SimpleDateFormat("HH:mm")
							.format(new Date()));
					contentView.setTextViewText(R.id.tv_titleInfoRemind, context.getString(R.string.click_to_start_update));
					contentView.setTextViewText(R.id.tv_titleInfoPercent, "");
					contentView.setImageViewResource(R.id.down_img, iconResId);
					contentView.setViewVisibility(R.id.uploadbar,
							View.GONE);

					if (notificationManager == null) {
						notificationManager = (NotificationManager) context
								.getSystemService(Context.NOTIFICATION_SERVICE);
					}
					Notification notification;
					if (sdk >= android.os.Build.VERSION_CODES.O) {
						//android8.0以上通知处理
						String CHANNEL_ID = "com.bramero.vwechat";//前缀是应用包名
						String CHANNEL_NAME = "版本更新";
						int importance = NotificationManager.IMPORTANCE_HIGH;
						NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
						notificationManager.createNotificationChannel(channel);

						notification = new Notification.Builder(context, CHANNEL_ID)
								.setTicker(context.getString(R.string.download_complete))
								.setSmallIcon(iconResId)
								.setContentIntent(contentIntent)
								.setContent(contentView)
								.build();
					} else {
						Notification.Builder mBuilder = new Notification.Builder(context);
						notification = mBuilder.setTicker(context.getString(R.string.download_complete))
								.setSmallIcon(iconResId)
								.setContentIntent(contentIntent)
								.setContent(contentView)
								.build();
					}
					// Tapping removes this notification. It is posted as id 2, a separate entry
					// from the progress notification id 1 cancelled above.
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notificationManager.notify(2, notification);
					VersionInfoUtils.getInstance().setState("downloaded");
					VersionInfoUtils.getInstance().setFileName(fileName);
					// versionName stays null unless setVersionName was called before the download
					// finished.
					VersionInfoUtils.getInstance().setVersion(versionName);
					DownloadDialog.downloading = false;
					TimerTaskService.startTimer(3600000L);

					installApk(new File(saveDirectory,
							fileName).getPath());
					break;

			}
		}
	};

	/**
	 * Runs the transfer off the main thread and talks to the UI only through handler messages; its
	 * return value is always null.
	 */
	class DownLoadTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			InputStream is = null;
			HttpURLConnection connection = null;
			BufferedRandomAccessFile raf = null;
			try {
				URL url = new URL(downloadUrl);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();
				// getContentLength gives -1 when the length is unknown, and as an int it cannot
				// hold sizes above about 2 GB.
				int fileLength = connection.getContentLength(); // 设置主进度条最大值
				Message msg = new Message();
				msg.what = 0;
				msg.getData().putInt("TOTALSIZE", fileLength);
				msg.getData().putString("APKSIZE",
						FileUtils.byteCountToDisplaySize(fileLength));
				handler.sendMessage(msg);
				is = connection.getInputStream();
				File storeFile = new File(saveDirectory);
				if (!storeFile.exists()) {
					// mkdir creates only the last directory level.
					storeFile.mkdir();
				}
				// 创建保存文件
				fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
				VersionInfoUtils.getInstance().setFileName(fileName);
				File tempFiled = new File(saveDirectory, fileName);
				// The old file is deleted first, because opening a RandomAccessFile in "rw" mode
				// does not truncate it, so bytes from an earlier, longer file would remain after
				// the new data.
				if (tempFiled.exists()) {
					tempFiled.delete();
				}
				tempFiled = new File(saveDirectory, fileName);
				raf = new BufferedRandomAccessFile(tempFiled, "rw");
				// With a 6 KB buffer, one progress message per 300 reads means at most one per 300
				// × 6144 = 1,843,200 bytes. Short reads make the gap smaller in bytes.
				byte[] buffer = new byte[6 * 1024];
				int len;
				int i = 0;
				int val = 0;
				do {
					len = is.read(buffer);
					val += len;
					if (++i % 300 == 0) {
						Message msg1 = new Message();
						msg1.what = 1;
						msg1.getData().putInt("size", val);
						handler.sendMessage(msg1);
					}
					// read returns -1 at the end of the stream, which sends code 2. A loop ended
					// by the cancelled flag sends no code 2, so no install follows.
					if (len <= 0) {
						handler.sendEmptyMessage(2);// 下载完毕
						break;
					}
					raf.write(buffer, 0, len);
				} while (!cancelled);
				is.close();
				raf.close();
				connection.disconnect();

			} catch (FileNotFoundException e) {
				handler.sendEmptyMessage(5);
			} catch (ConnectException e) {
				handler.sendEmptyMessage(4);
			} catch (MalformedURLException e) {
				handler.sendEmptyMessage(3);
			} catch (IOException e) {
				handler.sendEmptyMessage(3);
			} catch (Exception e) {
				handler.sendEmptyMessage(3);
			} finally {
				try {
					if (is != null) {
						is.close();
						if (raf != null) {
							raf.close();
						}
						if (connection != null) {
							connection.disconnect();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			cancelled = true;
			DownloadDialog.downloading = false;
			if (logoutOnCancel) {
				logoutAndExit();
				notificationManager.cancelAll();
			}
			super.onCancelled();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}
}
