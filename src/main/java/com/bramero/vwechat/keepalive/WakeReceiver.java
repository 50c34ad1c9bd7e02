package com.bramero.vwechat.keepalive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bramero.vwechat.netty.util.LogFileUtil;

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
}
