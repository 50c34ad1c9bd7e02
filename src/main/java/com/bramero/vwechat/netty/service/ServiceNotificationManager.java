/*
 * Lazily creates and caches, in static fields, a notification channel "-16" with importance 4
 * (IMPORTANCE_HIGH) and a notification showing only a small icon. This happens on API 26 and
 * above. cancelNotification removes both; it does nothing if no manager was ever obtained.
 */
package com.bramero.vwechat.netty.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.bramero.vwechat.R;

/**
 * 常驻通知栏
 */
public class ServiceNotificationManager {
    private static NotificationManager notificationManager;
    public static Notification notification;
    private static NotificationChannel channel;

    /**
     * Below API 26 nothing is built; the cached notification is returned, which is null if it was
     * never created.
     */
    public static Notification createNotification(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager == null)
                notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
            if(channel == null){
                channel = new NotificationChannel(
                        "-16", context.getString(R.string.app_name),
                        4);
            }
            // Runs on every call, so a channel deleted by cancelNotification is registered again;
            // the cached notification is reused as is.
            notificationManager.createNotificationChannel(channel);
            if (notification == null)
                notification = new Notification.Builder(context, "-16")
                        .setSmallIcon(R.drawable.icon_v_small)
                        .build();

        }
        return notification;
    }

    /**
     * Cancels notification id -16 and deletes the channel; failures from either call are ignored.
     */
    public static void cancelNotification() {
        if (notificationManager == null)
            return;
        try {
            notificationManager.cancel(-16);
            notificationManager.deleteNotificationChannel("-16");
        } catch (Exception e) {

        }
    }
}
