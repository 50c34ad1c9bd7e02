/*
 * Broadcast receiver that TimerTaskService names as the target of its alarm PendingIntent, so each
 * firing of that alarm is delivered to onReceive.
 */
package com.bramero.vwechat.util.newVersion.upnewversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TimerTaskReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
