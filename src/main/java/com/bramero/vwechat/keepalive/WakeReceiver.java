package com.bramero.vwechat.keepalive;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.util.Nulls;

import java8.util.function.Function;

/**
 * Starts both wake services. Each stops itself and re-sends this broadcast from onDestroy.
 */
public class WakeReceiver extends BroadcastReceiver {
    public WakeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogFileUtil.getInstance().writeAddressLog("JobSchedulerReceiver Wake Broadcast");
        // From O, background starts must use startForegroundService, which obliges each service to
        // call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(new Intent(context, WakeService.class));
            context.startForegroundService(new Intent(context, WakeMainService.class));
        } else {
            context.startService(new Intent(context, WakeService.class));
            context.startService(new Intent(context, WakeMainService.class));
        }
    }

    /**
     * Maps a RunningServiceInfo to the class name of its service.
     */
    static class ServiceClassNameMapper implements Function
    {

        @Override
        public Object apply(Object t)
        {
            return getServiceClassName((ActivityManager.RunningServiceInfo)t);
        }

        public String getServiceClassName(ActivityManager.RunningServiceInfo runningServiceInfo)
        {
            // Never returns null, even for null info, a null component or an empty name, so callers
            // can compare the result without a null check.
            String className;
            if (runningServiceInfo == null || runningServiceInfo.service == null)
            {
                className = "";
            }
            else
            {
                className = runningServiceInfo.service.getClassName();
                if (Nulls.isNullOrEmpty(className))
                    className = "";
            }
            return className;
        }
    }
}
