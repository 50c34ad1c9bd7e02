/*
 * Adds to BaseConnectService a receiver for the "IMCHATSERVICE_NOTIFICATION_MANAGER" action, which
 * cancels all of this app's notifications. The receiver is registered in onCreate and unregistered
 * in onDestroy. Each onPeriodicCheck increments retryCount before delegating to the base class.
 */
package com.bramero.vwechat.netty.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.core.app.JobIntentService;

/**
 * 断线重连
 */
public class ReConnectService extends BaseConnectService {
	/**
	 * Counts periodic checks of this service instance; this class never resets or reads it.
	 */
	int retryCount = 0;
	NotificationManager notificationManager;
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
			case "IMCHATSERVICE_NOTIFICATION_MANAGER":
				try {
					notificationManager.cancelAll();
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
        }

    };

	public ReConnectService() {
	}

	public static void launch(Context context, Intent intent) {
		JobIntentService.enqueueWork(context, ReConnectService.class, ReConnectService.class.hashCode(), intent);
	}

	@Override
	public void onCreate() {
		IntentFilter actionfilter = new IntentFilter();
		actionfilter.addAction("IMCHATSERVICE_NOTIFICATION_MANAGER");
		// From API 33 the flagged form is used, where RECEIVER_NOT_EXPORTED accepts broadcasts
		// only from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(actionReceiver,actionfilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(actionReceiver, actionfilter);
		}
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(actionReceiver);
		super.onDestroy();
	}

	@Override
	public void onPeriodicCheck() {
		retryCount++;
		super.onPeriodicCheck();
	}


}
