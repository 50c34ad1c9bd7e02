/*
 * Schedules a one-shot wake-up alarm that broadcasts to TimerTaskReceiver after a delay.
 * startTimer stores the delay in a static field and then starts the service, and each
 * onStartCommand reads that field and arms the alarm relative to elapsed realtime. The field must
 * therefore be set before the start request is sent. The PendingIntent always uses request code 0
 * with FLAG_UPDATE_CURRENT, so re-arming replaces the earlier alarm, and onDestroy cancels it.
 */
package com.bramero.vwechat.util.newVersion.upnewversion;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.bramero.vwechat.VWeChatApplication;

public class TimerTaskService extends Service{
    /**
     * Static hand-off from startTimer to onStartCommand; with the default 0 the alarm fires as
     * soon as it is set.
     */
    private static long intervalMillis = 0;
    public static void startTimer(long intervalMillis){
        Intent startIntent = new Intent(VWeChatApplication.getApplication(), TimerTaskService.class);
        try{
            TimerTaskService.intervalMillis = intervalMillis;
            VWeChatApplication.getApplication().startService(startIntent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Before KitKat, set() is already exact; from KitKat on, the system may batch set()
        // alarms, so setExact is needed to keep the requested delay.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+intervalMillis,getAlarmIntent());
        } else {
            ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+intervalMillis,getAlarmIntent());
        }
        return super.onStartCommand(intent, flags, startId);
    }


    private PendingIntent getAlarmIntent(){
        Intent intent = new Intent(TimerTaskService.this, TimerTaskReceiver.class);
        // The same component and request code 0 make every call match the same PendingIntent,
        // which is what lets cancelAlarm find the alarm scheduled earlier.
        return PendingIntent.getBroadcast(TimerTaskService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void cancelAlarm(){
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(getAlarmIntent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelAlarm();
    }
}
