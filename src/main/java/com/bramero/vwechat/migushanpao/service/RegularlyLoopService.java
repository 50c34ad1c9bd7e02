/*
 * A started service that carries out one command per start, chosen by the "key_type" extra.
 * start() makes it register the mail job with JobScheduler for MailJobSchedulerService, which
 * needs any network and an idle device, unless mail reminders are set to "false" in the cache.
 * uploadStepDelayTask() makes it set a wake-up alarm that broadcasts to UploadStepReceive after 4
 * min 30 s. The static cache is created in startWithType and read by the command handlers.
 */
package com.bramero.vwechat.migushanpao.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.migushanpao.receive.UploadStepReceive;
import com.bramero.vwechat.netty.util.ACache;

public class RegularlyLoopService extends Service{
    /**
     * Created again on each startWithType call and read by getRemindInterval and scheduleMailJob.
     */
    private static ACache cache;

    private static final String KEY_TYPE = "key_type";
    private static final int KEY_SCHEDULE_MAIL = 0;
    private static final int KEY_REFRESH = 1;
    private static final int KEY_UPLOAD_STEP = 2;
    // 上传步数间隔 4 min 30 s
    private static final int DELAY_UPLOAD_STEP = 4 * 60 * 1000 + 30 * 1000;

    private JobScheduler jobScheduler;

    /**
     * Turns the per-login reminder setting into milliseconds: "30min" gives 1800000 and "60min"
     * gives 3600000, while reminders off, "5min" or any other value give 300000. scheduleMailJob
     * only logs the result.
     */
    private int getRemindInterval() {
        String value = cache.getAsString(LoginUtil.getLN() + "_" +  "EMAIL_REMIND");
        String timer = cache.getAsString(LoginUtil.getLN() + "_" +  "EMAIL_REMIND_TIME");
        if(("true").equals(value)) {
            if(("5min").equals(timer)) {
                return  5*60*1000;
            }else if(("30min").equals(timer)) {
                return  30*60*1000;
            }else if(("60min").equals(timer)) {
                return  60*60*1000;
            }else {
                return  5*60*1000;
            }
        }else {
            return  5*60*1000;
        }
    }

    /**
     * Both API branches call startService the same way, and any exception from starting is printed
     * and dropped.
     */
    private static void startWithType(int type) {
        Intent intent = new Intent(VWeChatApplication.getApplication(), RegularlyLoopService.class);
        intent.putExtra(KEY_TYPE, type);
        cache = ACache.create();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                VWeChatApplication.getApplication().startService(intent);
            } else {
                VWeChatApplication.getApplication().startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void scheduleMailJob() {
        // Only the exact value "false" turns scheduling off; a missing value still schedules the
        // job.
        if ("false".equals(cache.getAsString(LoginUtil.getLN() + "_" +  "EMAIL_REMIND"))) {
            return;
        }
        android.util.Log.d("emailtime", "" + getRemindInterval());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The job is only built on API 21 or higher, the level JobScheduler needs; on older
            // devices this method does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (jobScheduler == null) {
                    jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
                }
                // The fixed job id means a new schedule call replaces the pending job instead of
                // adding another one.
                JobInfo.Builder builder = new JobInfo.Builder(VWeChatApplication.MailJobCode,
                        new ComponentName(getPackageName(), MailJobSchedulerService.class.getName()));
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                builder.setRequiresDeviceIdle(true);
                jobScheduler.schedule(builder.build());
            }
        }
    }

    public static void start() {
        startWithType(KEY_SCHEDULE_MAIL);
    }

    /**
     * 步数延迟上传
     */
    public static void uploadStepDelayTask() {
        startWithType(KEY_UPLOAD_STEP);
    }

    // The same PendingIntent each time, so the pending alarm is replaced, not added to.
    private void uploadStepDelay() {
        Intent intent = new Intent(this, UploadStepReceive.class);
        ((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + DELAY_UPLOAD_STEP,
                PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A missing type reads as -1 and, like any unknown value, matches no case and does
            // nothing.
            int type = intent.getIntExtra(KEY_TYPE, -1);
            switch (type) {
                case KEY_SCHEDULE_MAIL:
                    scheduleMailJob();
                    break;
                case KEY_REFRESH:
                    handleRefresh();
                    break;
                case KEY_UPLOAD_STEP:
                    uploadStepDelay();
                    break;
            }
        }
        // START_STICKY asks the system to restart the service if it is killed; the restart
        // delivers a null intent, which the check above ignores.
        return START_STICKY;
    }

    private void handleRefresh() {
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
