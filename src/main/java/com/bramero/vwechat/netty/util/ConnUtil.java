/*
 * Static helpers for the chat connection's background services. They schedule and cancel
 * reconnects through ReConnUtil alarms and ReConnectService, and launch BuildConnectionService
 * when the network is up but ChatConnection is not connected. They also check whether a service is
 * running and log under the BaseConnectService tag.
 */
package com.bramero.vwechat.netty.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.connection.ChatConnection;
import com.bramero.vwechat.netty.service.BaseConnectService;
import com.bramero.vwechat.netty.service.BuildConnectionService;
import com.bramero.vwechat.netty.service.ReConnectService;
import com.rennodor.utils.NetworkUtils;

import java.util.List;

public class ConnUtil {
    /**
     * 开启重连，并在未连接时建立连接
     *
     * @param context
     */
    public static synchronized void startConnectionIfNeeded(Context context) {
        // A null context is ignored; otherwise the reconnect alarm is armed on every call, even
        // when already connected, before the connection check.
        if (context == null)
            return;
        context = context.getApplicationContext();
        startReconnect(context);
        // The build service is launched only when the device reports a network and ChatConnection
        // reports no connection.
        if (NetworkUtils.isConnected(context) && !ChatConnection.getInstance().isConnected()) {
            Intent startIntent = new Intent();
            BuildConnectionService.launch(context, startIntent);
        }
    }

    public static void logDebug(String msg) {
        Log.d("BaseConnectService", "BaseConnectService " + msg);
    }

    public static void logError(String errorMsg, Throwable e) {
        Log.e("BaseConnectService", "BaseConnectService " + errorMsg, e);
    }

    /**
     * Matches the exact fully qualified class name; a SecurityException from the system is printed
     * and the method returns false.
     */
    public static boolean isServiceRunning(String serviceClassName) {
        try {
            final ActivityManager activityManager = (ActivityManager) VWeChatApplication.getApplication().getSystemService(
                    Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for every running service the system will report.
            final List<ActivityManager.RunningServiceInfo> services = activityManager
                    .getRunningServices(Integer.MAX_VALUE);

            for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
                if (runningServiceInfo.service.getClassName().equals(
                        serviceClassName)) {
                    return true;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Queues the reconnect service again after it was destroyed or its task removed.
     */
    public static void restartService(BaseConnectService service) {
        ReConnectService.launch(service.getApplicationContext(), new Intent());
    }

    /**
     * 启动重连
     */
    public static void startReconnect(Context context) {
        context = context.getApplicationContext();
        ReConnUtil.startReconnectAlarm(context);
    }

    /**
     * 停止重连 Service
     *
     * @param context
     */
    public static void stopReconnect(Context context) {
        context = context.getApplicationContext();
        // Both steps are needed: stopService ends a running ReConnectService, and
        // cancelReconnectAlarm removes the alarm that startReconnect scheduled.
        context.stopService(new Intent(context, ReConnectService.class));
        ReConnUtil.cancelReconnectAlarm(context);
    }
}
