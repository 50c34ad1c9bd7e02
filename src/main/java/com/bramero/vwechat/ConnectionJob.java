/*
 * Runs as a scheduled JobService. Each start logs to logcat and the address log file, then sends
 * an explicit broadcast with action com.bramero.vwechat.wake and extra from=98 to WakeReceiver in
 * the same package. jobFinished with needsReschedule true asks the scheduler to run the job again
 * after backoff.
 */
package com.bramero.vwechat;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.bramero.vwechat.netty.util.LogFileUtil;

@RequiresApi
@NotProguard
public class ConnectionJob extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.i("JobScheduler", "Scheduled job started");
        LogFileUtil.getInstance().writeAddressLog(
                "Scheduled job started"
        );

        Intent intent = new Intent("com.bramero.vwechat.wake");
        intent.putExtra("from", 98);
        intent.setComponent(new ComponentName("com.bramero.vwechat", "com.bramero.vwechat.keepalive.WakeReceiver"));
        sendBroadcast(intent);

        jobFinished(params, true);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i("JobScheduler", "Scheduled job stopped");
        LogFileUtil.getInstance().writeAddressLog(
                "Scheduled job stopped"
        );
        // Returning false asks the scheduler not to reschedule a job that was stopped early.
        return false;
    }
}
