/*
 * Schedules a delayed wake-up broadcast to UploadStepReceive. Callers use uploadStepDelayTask,
 * which starts this service with a type extra. onStartCommand reads that extra and, for the upload
 * type, arms a one-shot AlarmManager alarm 270 seconds ahead. The PendingIntent always uses
 * request code 0 and the same receiver intent, so each new call replaces the alarm still pending
 * instead of adding another.
 */
package com.bramero.migushanpao.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.bramero.migushanpao.bean.Constant;
import com.bramero.migushanpao.receive.UploadStepReceive;

public class RegularlyLoopService extends Service {

    // 循环调用几个接口的统一服务
     private static final int
             TYPE_START_RECIEVE_EMAIL = 0x00,
             TYPE_STOP_RECIEVE_EMAIL = 0x01,
             TYPE_UPLOAD_STEP = 0x02;

    private static final String KEY_TYPE = "key_type";

    /**
     * 4 * 60 * 1000 + 30 * 1000 = 270000 ms. It is added to SystemClock.elapsedRealtime, so
     * changing the wall clock does not move the alarm.
     */
    private static final int DELAY_UPLOAD_STEP = 4 * 60 * 1000 + 30 * 1000;// 上传步数间隔

    /**
     * Uses the application context held in Constant, so no Activity is needed. Any exception from
     * startService is printed and dropped, and no alarm is armed in that case.
     */
    private static void start(int type) {
        Intent intent = new Intent(Constant.application,RegularlyLoopService.class);
        intent.putExtra(KEY_TYPE,type);
        try {
            Constant.application.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 步数延迟上传
     */
    public static void uploadStepDelayTask() {
        start(TYPE_UPLOAD_STEP);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A missing extra reads as -1 and falls into default, which does nothing.
            switch (intent.getIntExtra(KEY_TYPE,-1)) {
                case TYPE_UPLOAD_STEP:
                    uploadStepDelay();
                    break;
                default:break;
            }
        }
        //被系统杀死后会被重新启动
        return START_STICKY;
    }

    /**
     * 定时调用上传新步数接口
     */
    private void uploadStepDelay() {
        ((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + DELAY_UPLOAD_STEP, createUploadStepIntent());
    }

    /**
     * FLAG_UPDATE_CURRENT with a fixed request code keeps one matching PendingIntent.
     * FLAG_IMMUTABLE stops receivers of it from changing the intent.
     */
    private PendingIntent createUploadStepIntent() {
        Intent intent = new Intent(this, UploadStepReceive.class);
        return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

}
