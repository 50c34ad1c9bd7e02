package com.bramero.vwechat.keepalive;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.LogFileUtil;

/**
 * @ Description 唤醒服务
 */
public class WakeService extends MyBaseService {

    public WakeService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Logs, goes foreground on O and later, then stops at once. onDestroy re-sends the wake
     * broadcast.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogFileUtil.getInstance().writeAddressLog(getClass().getName() + "onStart");
        // Still required after startForegroundService, even though stopSelf follows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(-16,createNotification());
        }
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Before O this returns an empty Notification. From O it also registers the channel and posts
     * the notification under id -16.
     */
    public Notification createNotification() {
        Notification notification = new Notification();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel id is the package name, so the builder, both channel variants and the
            // fallback all use one channel.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getPackageName());
            //点击跳转
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            // Without a launch intent, registers a channel named after the app and returns a bare
            // notification with no tap action.
            if (launchIntent == null) {
                //创建通道,注册到系统
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel mChannel = new NotificationChannel(getPackageName(), getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                mNotificationManager.createNotificationChannel(mChannel);
                return new Notification.Builder(getApplicationContext(), getPackageName()).build();
            }
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.setAction(Intent.ACTION_MAIN);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
            // From S a PendingIntent must state its mutability. A fixed request code with
            // FLAG_UPDATE_CURRENT reuses one PendingIntent across calls.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 10001, launchIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            builder.setSmallIcon(R.drawable.icon_v_small);
            builder.setContentTitle("消息正在更新");
            builder.setPriority(2);
            // Re-creating an existing channel only updates its name. Importance, lights, sound and
            // badge take effect on first creation only.
            NotificationChannel notificationChannel = new NotificationChannel(getPackageName(), getPackageName(), NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(false);
            notificationChannel.setSound(null, null);
            notificationChannel.setShowBadge(false);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);

            notificationManager.createNotificationChannel(notificationChannel);
            notification = builder.build();
            notificationManager.notify(-16, notification);
        }
        return notification;
    }

    /**
     * Same self-stopping helper as in WakeMainService.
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
    public void onDestroy() {
        super.onDestroy();
        LogFileUtil.getInstance().writeAddressLog(getClass().getName() + "onDestory");
        // An explicit component addresses WakeReceiver directly. Every destroy, including the stop
        // right after start, starts both services again.
        sendBroadcast(new Intent("com.bramero.vwechat.wake")
                .setComponent(new ComponentName("com.bramero.vwechat", "com.bramero.vwechat.keepalive.WakeReceiver")));
    }
}
