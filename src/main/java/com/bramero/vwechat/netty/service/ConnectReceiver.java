/*
 * For a user whom LoginUtil.isWorkedUser accepts, each received broadcast triggers a heartbeat
 * through ChatUtil and enqueues ReConnectService; other users' broadcasts are ignored.
 */
package com.bramero.vwechat.netty.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.netty.util.ChatUtil;

/**
 * 重连广播
 */
public class ConnectReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (LoginUtil.isWorkedUser(context)) {
			ChatUtil.getInstance(context).sendHeartBeat(false,0);
			ReConnectService.launch(context,new Intent());
		}
	}
}
