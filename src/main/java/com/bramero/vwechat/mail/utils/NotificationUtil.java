/*
 * Shows a single notification whose title and ticker are the given text, with sound. On Android O
 * and later it first creates the high-importance channel "com.bramero.vwechat". The
 * NotificationManager is kept in a static field by postNotification, so cancelNotification does
 * nothing until a notification has been shown. Every notification uses R.drawable.icon_v as its
 * id, so each new one replaces the one before.
 */
package com.bramero.vwechat.mail.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.bramero.vwechat.R;

public class NotificationUtil {

    public static NotificationManager notificationManager;

    /**
     * While the manager field is still null, that is before any notification has been posted, this
     * is a no-op.
     */
    public static void cancelNotification(int res) {
        if (null != notificationManager) {
            notificationManager.cancel(res);
        }
    }

    public static boolean showNotification(Context context, String text) {
        String tickerText = text;
        postNotification(context, tickerText);
        // Always reports true; posting errors are not caught here.
        return true;
    }

    private static void postNotification(Context context, String tickerText) {
        Notification notification;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist from API 26; creating a channel with an existing id does not
        // make a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("com.bramero.vwechat", "提醒", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
            // Builder使用的channelid与NotificationChannel的channelid要一致
            notification = new Notification.Builder(context, "com.bramero.vwechat")
                    //设置图标
                    .setSmallIcon(R.drawable.icon_v)
                    //设置标题
                    .setContentTitle(tickerText)
                    //生成通知
                    .build();
        } else {

            notification = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.icon_v)
                    .setContentTitle(tickerText)
                    .build();
        }
        //设置通知消息
        notification.tickerText = tickerText;
        // Only the default sound is requested; vibration and lights are left at their settings.
        notification.defaults = Notification.DEFAULT_SOUND;
        //以R.drawable.icon_v作为通知id
        notificationManager.notify(R.drawable.icon_v, notification);
    }
}
