/*
 * Schedules and cancels a repeating wake-up alarm that broadcasts to ConnectReceiver in the
 * com.bramero.vwechat package. Both methods build the same explicit intent with request code 0, so
 * the PendingIntent made in cancelReconnectAlarm matches the one registered by startReconnectAlarm
 * and removes it.
 */
package com.bramero.vwechat.netty.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

public class ReConnUtil {
    /**
     * 开启重连Alarm
     *
     * @param context
     */
    public static void startReconnectAlarm(Context context) {
        // The first broadcast fires at once, then every 5 * 60 * 1000 = 300000 ms, five minutes,
        // on the elapsed-time clock, waking the device; on Android 4.4 and later such repeating
        // alarms are inexact.
        AlarmManager systemService = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.bramero.vwechat.receiver");
        ComponentName component = new ComponentName("com.bramero.vwechat",
                "com.bramero.vwechat.netty.service.ConnectReceiver");
        intent.setComponent(component);
        // From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
        // there; FLAG_UPDATE_CURRENT reuses any matching PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
        // 定时任务
        systemService.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime(),
                5 * 60 * 1000L,
                pendingIntent);
    }

    /**
     * 取消重连Alarm
     *
     * @param context
     */
    public static void cancelReconnectAlarm(Context context) {
        AlarmManager systemService = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.bramero.vwechat.receiver");
        intent.setComponent(new ComponentName("com.bramero.vwechat",
                "com.bramero.vwechat.netty.service.ConnectReceiver"));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
        // The match needs an equal intent, so the action and component here must stay in step with
        // startReconnectAlarm.
        systemService.cancel(pendingIntent);
    }

}
