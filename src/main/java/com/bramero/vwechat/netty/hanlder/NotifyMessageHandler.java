package com.bramero.vwechat.netty.hanlder;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.screenpopup.receive.ScreenNotifyReceiver;
import com.bramero.vwechat.service.IMService;
import com.bramero.vwechat.ui.im.GuideActivity;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;

import java.util.Calendar;
import java.util.List;

/**
 * 通知消息处理类
 */
public class NotifyMessageHandler extends Handler {
	/**
	 * Created when the class loads. The no-argument Handler constructor binds to the looper of
	 * that thread, so that thread must have one.
	 */
	private final static NotifyMessageHandler instance = new NotifyMessageHandler();
	/**
	 * Stays null until init; showing a notification or handling 17 before that fails.
	 */
	private NotificationManager notificationManager;
	private Context context;
	private int retryCount = 0;
	/**
	 * Set by every post call, so only the latest caller's ID is compared in case 17.
	 */
	private String ownerMemberId = "";
	/**
	 * Starts at construction time, so a type-1 notification within 3 s of class load gets no
	 * sound.
	 */
	private long lastNotifyTime = System.currentTimeMillis();
	private ACache cache;

	private ACache getCache() {
		if (cache == null)
			cache = ACache.create();
		return cache;
	}

	public static NotifyMessageHandler getInstance() {
		return instance;
	}

	private NotifyMessageHandler() {
	}

	//判断当前是否免打扰
	private static boolean isQuietHours(String allDayState,String nightState,String loseState) {
		//都未设置时，22点到8点不提醒
		if(TextUtils.isEmpty(allDayState)&&TextUtils.isEmpty(nightState)&&TextUtils.isEmpty(loseState)) {
			final Calendar nowPlus = Calendar.getInstance();
			int hour = nowPlus.get(Calendar.HOUR_OF_DAY);
			// Hour 22 or hour 7 is quiet; hour 8 is not.
			if(hour>=22 || hour<8){
				return true;
			}else{
				return false;
			}
		}
		// With any setting present, "true" in loseState is quiet at any hour. "true" in nightState
		// is quiet from 22:00 to 07:59. allDayState only decides whether the default applies; e.g.
		// allDayState "false" with the others empty is never quiet.
		boolean quiet = false;
		if(!TextUtils.isEmpty(nightState) && nightState.equals("true")){
			//夜间免打扰：22点到8点不提醒
			final Calendar nowPlus = Calendar.getInstance();
			int hour = nowPlus.get(Calendar.HOUR_OF_DAY);
			if(hour>=22 || hour<8){
				quiet = true;
			}
		}
		if(!TextUtils.isEmpty(loseState) && loseState.equals("true")){
			//如果不提醒
			return true;
		}
		return quiet;
	}

	//内部发送通知
	private void showNotification(NotifyMessage message, int soundType) {
		// Any non-empty value other than "false" also allows notifications.
		String mark = getCache().getAsString(LoginUtil.getLN() + "_REMIND_ALL");
		//为空默认所有提醒，false关闭
		if (TextUtils.isEmpty(mark)){

		}else if(mark.equals("false")){//全局免打扰
			return;
		}

		String allDayMark = getCache().getAsString(LoginUtil.getLN() + "_ALLDAY_RELATIVE");
		String nightMark = getCache().getAsString(LoginUtil.getLN() + "_ONLYNIGHT_RELATIVE");
		String closeMark = getCache().getAsString(LoginUtil.getLN() + "_CLOSE_RELATIVE");

		boolean isQuietHours = isQuietHours(allDayMark,nightMark,closeMark);
		if (isQuietHours) {
			return;
		}

		Intent notificationIntent = null;
		if (LoginUtil.isWorkedUser(context)) {
			notificationIntent = new Intent(context, HomeTabHostAcitivity.class);
		} else {
			notificationIntent = new Intent(context, GuideActivity.class);
		}

		//标记为从通知栏进入
		if (soundType == 1) {
			Bundle bundle = new Bundle();
			bundle.putBoolean(Constant.COMING_WITH_NOTIFICATION, true);
			bundle.putInt(Constant.COMING_WITH_NOTIFICATION_TYPE, Constant.COMING_WITH_NOTIFICATION_TYPE_MSG);
			notificationIntent.putExtras(bundle);
		}
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		int flag = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			flag |= PendingIntent.FLAG_IMMUTABLE;
		}
		// Request code 0 with no update flag means an existing matching PendingIntent keeps its
		// earlier extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, flag);

		// This channel ID must match the channel created below.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Message");
		builder.setContentTitle(message.getTitle());
		builder.setContentText(message.getContent());
		builder.setTicker(message.getTitle());
		builder.setSmallIcon(message.getIcon());

		builder.setContentIntent(contentIntent);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists again does not change its importance.
			NotificationChannel channel = new NotificationChannel("Message", "消息提醒", NotificationManager.IMPORTANCE_HIGH);
			channel.enableLights(false);
			notificationManager.createNotificationChannel(channel);
		}

		Notification notification = builder.build();
		// Assignment replaces any flags the builder set.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		if (soundType == 1) {
			// A "true" value stored for this task ID silences both sound and vibration.
			boolean isSound = "true".equals(getCache().getAsString(Constant.TASK_IS_SOUND + message.getTaskId()));
			if (isSound) {
				notification.sound = null;
				notification.vibrate = null;
			} else {
				//3s内声音最多提醒一次
				long currentTime = System.currentTimeMillis();
				// Only a notification that rings moves lastNotifyTime. Example: ring at 0 ms,
				// silent at 2500 ms, ring at 3100 ms.
				if (currentTime - lastNotifyTime > 3000) {
					lastNotifyTime = currentTime;
					applySoundAndVibrate(notification);
				}
			}
		} else if (soundType == 2) {
			// Type 2 always applies sound and vibration, without the 3 s limit.
			applySoundAndVibrate(notification);
		}

		boolean keyguardLocked = ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
		// 未锁屏且应用在前台时，用户若正停留在聊天详情页则不发通知
		if (!keyguardLocked && VWeChatApplication.getInstance().getAppLifecycleManager().isForeground()) {
			// Skipping is the default, so an empty task list or a missing ActivityManager also
			// suppresses the notification. Only an exception lets it through.
			boolean skip = true;
			try {
				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				if (am != null) {
					List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(1);
					if (!taskInfoList.isEmpty()
							&& !taskInfoList.get(0).topActivity.getClassName().contains("MsgDetailActivity")) {
						skip = false;
					}
				}
			} catch (Exception e) {
				Log.e("NotifyMessageHandler", "Error checking current activity", e);
				skip = false;
			}
			if (skip) {
				Log.d("NotifyMessageHandler", "Notification skipped - user in chat activity");
				return;
			}
		}

		//值总为-272
		notificationManager.notify(-272, notification);
		// Every notification uses the fixed id -272, so each one replaces the previous one.
		Log.d("NotifyMessageHandler", "Notification sent: " + message.getTitle());
	}

	private void applySoundAndVibrate(Notification notification) {
		String isVoiceRemind = getCache().getAsString(LoginUtil.getLN() + "_VOICE_REMIND");
		String isShakeRemind = getCache().getAsString(LoginUtil.getLN() + "_SHAKE_REMIND");
		// An empty setting counts as on; only a non-empty value other than "true" turns it off.
		if(!TextUtils.isEmpty(isVoiceRemind) && !"true".equals(isVoiceRemind)) {
			notification.sound = null;
		} else {
			String ring = VWeChatApplication.getInstance().getNewsInRemindBean().getRing();
			// Rings with the SOUND_DEFAULT prefix use the system default; anything else is parsed
			// as a URI.
			if (ring.startsWith(Constant.SOUND_DEFAULT)){
				notification.defaults |= Notification.DEFAULT_SOUND;
			}else{
				notification.sound = Uri.parse(ring);
			}
		}
		if (!TextUtils.isEmpty(isShakeRemind) && !"true".equals(isShakeRemind)) {
			notification.vibrate = null;
		} else {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}


	}

	/**
	 * 消息处理初始化
	 */
	public void init(Context context) {
		// Must run before any message is handled.
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		this.context = context;
	}

	/**
	 * 发送消息
	 */
	public void postMessage(int messageTye, NotifyMessage message) {
		Message msg = new Message();
		msg.what = messageTye;
		msg.obj = message;
		this.sendMessage(msg);
	}

	/**
	 * 发送消息(含图片)
	 */
	public void postNotification(int msgType, String title, String content, String pictureUrl, String allUid) {
		this.ownerMemberId = allUid;
		NotifyMessage msg1 = new NotifyMessage(msgType, title, content, pictureUrl);
		// 257 is debounced into 513, which is shown with sound type 1.
		postMessage(257, msg1);
	}

	/**
	 * 发送简单消息（无图片）
	 */
	public void postSimpleNotification(int msgType, String title, String content, String allUid) {
		this.ownerMemberId = allUid;
		NotifyMessage msg = new NotifyMessage(msgType, title, content, "");
		// 258 is debounced into 514, which is shown with sound type 2 and followed by a
		// screen-notify broadcast.
		postMessage(258, msg);
	}

	/*
	 * 处理通知消息
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 16:
				// Example: a burst of thirty 16s. The first 25 each push 17 back by 64 ms, leaving
				// one pending; from the 26th on, each sends 17 at once.
				retryCount += 1;
				if (retryCount > 25) {
					sendEmptyMessage(17);
				} else {
					removeMessages(17);
					sendEmptyMessageDelayed(17, 64);
				}
				break;
			case 17:
				String uid = LoginUtil.getMemberID(context);
				if (ownerMemberId.equals(LoginUtil.getMemberID())) {
					// retryCount is reset only here, when the last post's owner is the current
					// member.
					retryCount = 0;
					Intent pushUpdateIntent = new Intent("com.bramero.vwechat.V3");
					pushUpdateIntent.putExtra("type", 3);
					// 16 and 17 are sent here without an object, so TASKID is added only when a
					// caller posts 17 with a NotifyMessage.
					if (msg.obj instanceof NotifyMessage) {
						pushUpdateIntent.putExtra("TASKID", ((NotifyMessage) msg.obj).getTaskId());
					}
					context.sendBroadcast(pushUpdateIntent);
					Intent pushUpdateIntentV2 = new Intent("com.bramero.vwechat.V2");
					pushUpdateIntentV2.putExtra("type", 3);
					context.sendBroadcast(pushUpdateIntentV2);

					int allCount = IMService.getUnreadCount(uid, context);
					ACache.get(context).put("allCount" + uid, "" + allCount);
					Intent bottomNumChange = new Intent("com.bramero.vwechat.V1");
					bottomNumChange.putExtra("type", 1);
					bottomNumChange.putExtra("nums", allCount);
					LocalBroadcastManager.getInstance(context).sendBroadcast(bottomNumChange);
					Intent boardcast = new Intent(context, ScreenNotifyReceiver.class);
					context.sendBroadcast(boardcast);
				}
				//消息以外的未读
				int otherCount = MessageManager.getInstance(context).getOtherUnreadAll();
				Intent pushUpdateIntentV2 = new Intent("com.bramero.vwechat.V2");
				pushUpdateIntentV2.putExtra("type", 18);
				pushUpdateIntentV2.putExtra("otherCount", otherCount);
				context.sendBroadcast(pushUpdateIntentV2);
				break;
			case 513:
				showNotification((NotifyMessage) msg.obj, 1);
				break;
			case 257:
				//100ms内只保留最后一条
				Message delayedNotify = new Message();
				delayedNotify.what = 513;
				delayedNotify.obj = msg.obj;
				// Each new post restarts the 100 ms wait, so posts arriving faster than every 100
				// ms hold the notification back until they stop.
				removeMessages(513);
				sendMessageDelayed(delayedNotify, 100);
				break;
			case 514:
				showNotification((NotifyMessage) msg.obj, 2);
				Intent boardcast = new Intent(context, ScreenNotifyReceiver.class);
				context.sendBroadcast(boardcast);
				break;
			case 258:
				Message delayedScreenNotify = new Message();
				delayedScreenNotify.what = 514;
				delayedScreenNotify.obj = msg.obj;
				// Same restart rule as 513: only the last post in a burst is shown.
				removeMessages(514);
				sendMessageDelayed(delayedScreenNotify, 100);
				break;
		}
	}

}
