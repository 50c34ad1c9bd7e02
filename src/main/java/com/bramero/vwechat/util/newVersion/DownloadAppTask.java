/*
 * Downloads an APK from a URL in the background and saves it to a directory, then offers it for
 * installation. The constructor starts the download right away on a one-thread executor. The
 * background loop sends numbered Messages to messageHandler on the constructing thread: 0 gives
 * the total size, 1 gives progress, 2 means done and chains to 6, and 3, 4, 5 and 7 are failures.
 * Case 6 posts a tap-to-install notification, records the version state, restarts the update timer
 * and may call installApk. The flags cancelled, apkFileName, totalSize and the two statics are
 * shared between the background task and the handler.
 */
package com.bramero.vwechat.util.newVersion;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.service.checkUpAddressUtil;
import com.bramero.vwechat.util.newVersion.upnewversion.TimerTaskService;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Description 下载apk文件类
 */
public class DownloadAppTask {
	
	/**
	 * Set by the background task from the last URL segment and read by handler case 6 to locate
	 * the downloaded file.
	 */
	String apkFileName ="";
	private final ExecutorService executor;
	int iconResId;
	private final String appName;
	String downloadUrl = "";
	/**
	 * Checked by the read loop after each chunk; DownLoadTask.onCancelled sets it, which stops the
	 * loop.
	 */
	private boolean cancelled = false;
	DownLoadTask downloadTask = null;
	private final Context context;
	private final String saveDir;
	private String versionKey;
	NotificationManager notificationManager;
	Notification notification;

	/**
	 * Read in the constructor, so it must be true before construction for a progress notification
	 * to appear; it also gates progress updates and notification cancelling, and case 6 resets it
	 * to false.
	 */
	public static boolean showNotification = false;
	public static boolean isDownloading = false;

	/**
	 * Field initializers, including messageHandler, run before this body, so the handler exists
	 * before the task can post to it. A null saveDir throws on equals, and an empty one falls back
	 * to the application's common document directory.
	 */
	public DownloadAppTask(String downloadUrl, String saveDir, Context context) {
		super();
		executor = Executors.newFixedThreadPool(1);
		this.context = context;
		this.downloadUrl = downloadUrl;
		if (saveDir.equals("")) {
			this.saveDir = VWeChatApplication.getInstance()
					.commonDocumentDirPath();
		} else {
			this.saveDir = saveDir;
		}
		downloadTask = new DownLoadTask();
		// The download starts before the notification below is built. Messages are handled on this
		// thread only after the constructor returns, so updateProgress finds the notification
		// already set.
		downloadTask.executeOnExecutor(executor);

		isDownloading = true;
		this.iconResId = R.drawable.icon_v;
		appName = context.getString(R.string.app_name);

		if (showNotification) {
			showDownloadNotification();
		}
	}

	/**
	 * Meant to be called after construction and before case 6 runs, because case 6 uses versionKey
	 * to record the state and to build its cache keys; it also marks "<versionKey>_temp" as "true"
	 * right away.
	 */
	public void setVersionKey(String versionKey) {
		this.versionKey = versionKey;
		ACache.get(context).put(versionKey + "_temp", "true");
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates this object, so
	 * construction must happen on a thread with a Looper, usually the main thread.
	 */
	Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				int apkTotalSize = msg.getData().getInt("TOTALSIZE");
				String apkSize = msg.getData().getString("APKSIZE");
				// getContentLength returns -1 when the server omits the length; updateProgress
				// then sees every ds >= -1 and only cancels the progress notification.
				totalSize= apkTotalSize;
				break;
			case 1:
				int ds = msg.getData().getInt("size");
				if(showNotification)
					updateProgress(ds);
				break;
			case 2:
				// The success work is routed through message 6 instead of running here.
				DownloadAppTask.this.messageHandler.sendEmptyMessage(6);
				checkUpAddressUtil.reportAsync(LoginUtil.getMemberID(), "客户端版本", "版本更新", "1", "");
				break;
			case 3:
				Toast.makeText(DownloadAppTask.this.context,R.string.download_failed,Toast.LENGTH_SHORT).show();
				// These failure branches call onCancelled directly to set cancelled and clear the
				// stored version state; this is not the AsyncTask cancel path.
				downloadTask.onCancelled();
				cancelProgressNotification();
				checkUpAddressUtil.reportAsync(LoginUtil.getMemberID(), "客户端版本", "版本更新", "0", "");
				break;
			case 4:
				Toast.makeText(DownloadAppTask.this.context,R.string.download_failed_check_network,Toast.LENGTH_SHORT).show();
				downloadTask.onCancelled();
				cancelProgressNotification();
				checkUpAddressUtil.reportAsync(LoginUtil.getMemberID(), "客户端版本", "版本更新", "0", "");
				break;
			case 5:
				Toast.makeText(DownloadAppTask.this.context,R.string.download_failed,Toast.LENGTH_SHORT).show();
				downloadTask.onCancelled();
				cancelProgressNotification();
				checkUpAddressUtil.reportAsync(LoginUtil.getMemberID(), "客户端版本", "版本更新", "0", "");
				break;
			case 6://完成apk
				// Case 6 builds an install intent the same way installApk does: from Android N on,
				// a FileProvider content URI with a read grant; earlier, a plain file URI. The
				// authority string must match the provider declared for this package.
				ACache.get(context).put("boot_setting","");
				cancelProgressNotification();
				Uri uri = Uri.fromFile(new File(saveDir,
						apkFileName));
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				int sdkVersion = Build.VERSION.SDK_INT;
				if (sdkVersion >= Build.VERSION_CODES.N) {
					Uri contentUri = FileProvider
							.getUriForFile(context,
									"com.bramero.vwechat.fileProvider",
									new File(
											saveDir,
											apkFileName));
					install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					install.setDataAndType(contentUri,
							"application/vnd.android.package-archive");
				} else {
					install.setDataAndType(uri,
							"application/vnd.android.package-archive");
				}

				// 弹出下载成功,点击安装的notification
				RemoteViews contentView = new RemoteViews(
						context.getPackageName(),
						R.layout.window_download);
				contentView.setTextViewText(
						R.id.tv_titleInfo,
						context.getString(R.string.download_complete) );
				SimpleDateFormat format = new SimpleDateFormat(
						"HH:mm");
				Date curDate = new Date(System.currentTimeMillis());
				String str = format.format(curDate);
				contentView.setTextViewText(R.id.tv_titleInfo1,
						str);
				contentView.setTextViewText(
						R.id.tv_titleInfoRemind,
						context.getString(R.string.click_to_start_update));
				contentView.setTextViewText(
						R.id.tv_titleInfoPercent,
						"");
				contentView.setImageViewResource(
						R.id.down_img, iconResId);
				contentView.setViewVisibility(R.id.uploadbar, View.GONE);
				Notification ncn = null;
				int ncn_version = Build.VERSION.SDK_INT;
				PendingIntent pendingintent = null;
				// Android S and later require an explicit mutability flag on PendingIntents.
				// Request code 2 keeps this intent apart from the progress notification's request
				// code 1.
				if (ncn_version >= Build.VERSION_CODES.S){
					pendingintent = PendingIntent.getActivity(context, 2, install,
							PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				}else {
					pendingintent = PendingIntent.getActivity(context, 2, install,
							PendingIntent.FLAG_UPDATE_CURRENT);
				}
				if (notificationManager == null) {
					notificationManager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
				}
				// Uses the same channel ID as showDownloadNotification; creating a channel that
				// already exists just returns it.
				if(ncn_version >= Build.VERSION_CODES.O){
					String CHANNEL_ID = "com.bramero.vwechat";
					String CHANNEL_NAME = "版本更新";
					NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
							CHANNEL_NAME,NotificationManager.IMPORTANCE_HIGH);
					notificationManager.createNotificationChannel(channel);
					Notification.Builder builder = new Notification.Builder(context,CHANNEL_ID)
							.setTicker(context.getString(R.string.download_complete))
							.setSmallIcon(iconResId)
							.setContentIntent(pendingintent)
							.setContent(contentView);
					ncn = builder.build();
				}else {
					Notification.Builder builder = new Notification.Builder(context)
							.setTicker(context.getString(R.string.download_complete))
							.setSmallIcon(iconResId)
							.setContentIntent(pendingintent)
							.setContent(contentView);
					ncn = builder.build();
				}
				// The notification is posted under id 2, so it does not replace the progress
				// notification, which uses id 1.
				ncn.flags = Notification.FLAG_AUTO_CANCEL;
				if(showNotification)
					notificationManager.notify(2, ncn);

				VersionInfoUtils.getInstance().setState("downloaded");
				VersionInfoUtils.getInstance().setFileName(apkFileName);
				VersionInfoUtils.getInstance().setVersion(versionKey);

				ACache.get(context).put(
						versionKey + "_temp", "true");

				showNotification = false;
				isDownloading = false;

				// Restarts the update timer with an interval of 1000*60*60 = 3,600,000 ms, one
				// hour.
				TimerTaskService.startTimer(1000* 60 * 60);
				// Installs right away unless "<versionKey>_temp_<today>" holds "true". A missing
				// or blank value becomes "false", so the default is to install.
				if(!Boolean.parseBoolean(StringUtils.defaultIfBlank(ACache
						.get(context).getAsString(
								versionKey + "_temp_"+getTodayDate()), "false"))){
					installApk(new File(saveDir,
							apkFileName).getPath());
				}
				break;
			case 7:
				Toast.makeText(DownloadAppTask.this.context,R.string.download_failed_storage_permission,Toast.LENGTH_SHORT).show();
				downloadTask.onCancelled();
				cancelProgressNotification();
				checkUpAddressUtil.reportAsync(LoginUtil.getMemberID(), "客户端版本", "版本更新", "0", "");
				break;
			}
		}
	};

	/**
	 * Cancels the progress notification, id 1, only when notifications are on; any exception from
	 * the manager is printed and swallowed.
	 */
	private void cancelProgressNotification(){
		if(showNotification){
			try {
				notificationManager.cancel(1);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Calendar.MONTH is zero-based, so 1 is added; parts are not zero-padded, so the ninth day of
	 * the third month gives year + "-3-9".
	 */
	private String getTodayDate(){
		Calendar calendar=Calendar.getInstance();
		int year=calendar.get(Calendar.YEAR);
		int month=calendar.get(Calendar.MONTH)+1;
		int day=calendar.get(Calendar.DATE);
		return year+"-"+month+"-"+day;
	}

	/**
	 * Runs on the single-thread executor and communicates only through messageHandler; it ignores
	 * its params and returns null.
	 */
	class DownLoadTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onCancelled() {
			// Called by the handler on failure, and by AsyncTask itself if the task is cancelled.
			// Setting cancelled ends the read loop, and the version state and isDownloading are
			// cleared so a new download can start.
			cancelled = true;
			VersionInfoUtils.getInstance().setState("");
			isDownloading = false;
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... params) {
			InputStream inputStream = null;
			HttpURLConnection conn = null;
			BufferedRandomAccessFile fileOutputStream = null;

			try {
				URL url = new URL(downloadUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				int apksize = conn.getContentLength();
				
				Message m = new Message();
				m.what = 0;
				m.getData().putInt("TOTALSIZE", apksize);
				m.getData().putString("APKSIZE", FileUtils.byteCountToDisplaySize(apksize));
				messageHandler.sendMessage(m);
				
				inputStream = conn.getInputStream();
				
				File apkFiledir = new File(saveDir);
				if (!apkFiledir.exists()) {
					apkFiledir.mkdir();
				}
				
		    	// The name is everything after the last "/", so ".../files/app-2.apk" gives
		    	// "app-2.apk"; any query string stays in the name.
		    	apkFileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
				VersionInfoUtils.getInstance().setFileName(apkFileName);
				
				File updateFile = new File(saveDir, apkFileName);
				// An earlier file with the same name is deleted so the new download is written
				// into a fresh file.
				if (updateFile.exists()) {
					updateFile.delete();
				}
				
				File f = new File(saveDir, apkFileName);
				fileOutputStream =  new BufferedRandomAccessFile(f, "rw");
				
				// Progress is sent every 300 reads; with this 6144-byte buffer that is at most
				// 1,843,200 bytes between updates, since a read may return fewer bytes.
				byte[] buffer = new byte[6144];
				int readsize = 0;
				int i=0;
					do {
						int numread = inputStream.read(buffer);
						readsize += numread;
						i++;
						if (i % 300 == 0) {
							Message msg = new Message();
							msg.what = 1;
							msg.getData().putInt("size", readsize);
							messageHandler.sendMessage(msg);
						}
						// read returns -1 at end of stream, and success is signalled only here. A
						// loop stopped by cancelled sends no message.
						if (numread <= 0) {
							messageHandler.sendEmptyMessage(2);
							break;
						}
						fileOutputStream.write(buffer, 0, numread);
					} while (!cancelled);// 点击取消就停止下载
				inputStream.close();
				fileOutputStream.close();
				conn.disconnect();
			} catch (FileNotFoundException e){
				if(e.getMessage().contains("Permission denied")){
					messageHandler.sendEmptyMessage(7);
				}else {
					messageHandler.sendEmptyMessage(5);
				}
			}catch (ConnectException e) {
				messageHandler.sendEmptyMessage(4);
			} catch (MalformedURLException e) {
				messageHandler.sendEmptyMessage(3);
			} catch (IOException e) {
				messageHandler.sendEmptyMessage(3);
			} catch (Exception e) {
				messageHandler.sendEmptyMessage(3);
			} finally {
				try {
					// Cleanup happens only when the input stream was opened; if the failure came
					// earlier, nothing here is closed.
					if (inputStream != null) {
						inputStream.close();
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
						if (conn != null) {
							conn.disconnect();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}

	/**
	 * Builds the ongoing progress notification, id 1, that updateProgress later edits through
	 * notification.contentView; it also stores notificationManager for later use.
	 */
	private void showDownloadNotification() {
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.window_download);

		Intent intent = new Intent(context, this.getClass());

		// 指定intent意图
		PendingIntent contentIntent = null;
		int ncn_version = Build.VERSION.SDK_INT;
		if (ncn_version >= Build.VERSION_CODES.S){
			contentIntent = PendingIntent.getActivity(context, 1, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}else {
			contentIntent = PendingIntent.getActivity(context, 1, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}
		 if(ncn_version >= Build.VERSION_CODES.O){
			 String CHANNEL_ID = "com.bramero.vwechat";
			 String CHANNEL_NAME = "版本更新";
			 NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
					 CHANNEL_NAME,NotificationManager.IMPORTANCE_HIGH);
			 notificationManager.createNotificationChannel(channel);
			 Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
					 .setSmallIcon(android.R.drawable.stat_sys_download)
					 .setTicker(context.getString(R.string.downloading_text))
					 .setContent(contentView)
					 .setContentIntent(contentIntent).setAutoCancel(true);
			 notification = builder.build();
		 }else {
			 Notification.Builder builder = new Notification.Builder(context)
					 .setSmallIcon(android.R.drawable.stat_sys_download)
					 .setTicker(context.getString(R.string.downloading_text))
					 .setContent(contentView)
					 .setContentIntent(contentIntent);
			 notification = builder.build();
		 }
		notification.when = System.currentTimeMillis();
		// Assigning flags replaces any flags the builder set, so the notification is ongoing
		// rather than auto-cancelling.
		notification.flags = Notification.FLAG_ONGOING_EVENT;

		contentView.setTextViewText(R.id.tv_titleInfo,
				context.getResources().getString(R.string.app_name) + "新版本" );
		contentView.setImageViewResource(R.id.down_img, iconResId);
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		Date curDate = new Date(System.currentTimeMillis());
		String str = format.format(curDate);

		contentView.setTextViewText(R.id.tv_titleInfo1, str);
		contentView.setTextViewText(R.id.tv_titleInfoRemind, "");
		contentView.setTextViewText(R.id.tv_titleInfoPercent, "0%");
		
		notificationManager.notify(1, notification);
	}
	/** 更新进度信息 */
	int totalSize=0;
	/**
	 * Set by updateProgress but not read anywhere else in the class.
	 */
	int progressPercent=0;
	/**
	 * ds is the byte count so far. For example, totalSize 1,000,000 and ds 250,000 give
	 * 250000/1000000f*100 = 25%. Once ds reaches totalSize the progress notification is cancelled
	 * instead of updated.
	 */
	private void updateProgress(int ds) {
		if (ds >= totalSize) {
			cancelProgressNotification();
		} else {
			RemoteViews contentView = notification.contentView;
			contentView.setProgressBar(R.id.uploadbar, totalSize,
					ds, false);
			progressPercent = (int) (ds / ((float) totalSize) * 100);
			SimpleDateFormat format = new SimpleDateFormat("HH:mm");
			Date curDate = new Date(System.currentTimeMillis());
			String str = format.format(curDate);

			contentView.setTextViewText(R.id.tv_titleInfo1, str);

			contentView.setTextViewText(
					R.id.tv_titleInfoPercent,
		
					(int) (ds / ((float) totalSize) * 100) + "%");
					
			notificationManager.notify(1, notification);// 如果不相等就再次发起通知
		}
	}

	/**
	 * Opens the system installer for the given APK, asking for the
	 * unknown-sources permission first where it is missing.
	 *
	 * @param fileName path of the APK file
	 */
	public void installApk(String fileName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		int sdkVersion = Build.VERSION.SDK_INT;
		if (sdkVersion >= Build.VERSION_CODES.N){
			Uri contentUri = FileProvider.getUriForFile(context,"com.bramero.vwechat.fileProvider", new File(fileName));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
			if(sdkVersion >= Build.VERSION_CODES.O){
				// From Android O on, installing needs the unknown-sources permission. Without it,
				// the settings screen is opened with request code 9876 and the path is stored on
				// the application object, so the install can resume later. The method then returns
				// without installing, and context must be an Activity for the cast.
				if (!context.getPackageManager().canRequestPackageInstalls()){
					//请求安装未知应用来源的权限
					Uri uri = Uri.parse("package:" + context.getPackageName());
					Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,uri);
					VWeChatApplication.getInstance().setInstallPath(fileName);
					((Activity)context).startActivityForResult(permissionIntent,9876);
					return;
				}
			}
		}else {
			intent.setDataAndType(Uri.parse("file://" + fileName), "application/vnd.android.package-archive");
		}

		try {
			context.startActivity(intent);
			// When the caller is a GlobalDialogActivity, that activity is closed once the
			// installer is launched; any launch failure is only printed.
			if(context.getClass().getName().contains("GlobalDialogActivity")){
				((Activity)context).finish();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
