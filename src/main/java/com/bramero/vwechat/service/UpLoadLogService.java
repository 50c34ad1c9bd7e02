package com.bramero.vwechat.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bramero.vwechat.netty.service.ServiceNotificationManager;
import com.bramero.vwechat.ui.im.webUtils.LogUpLoadingUtil;

import java.io.File;

/**
 * Zips the app's logs and uploads them when the IM server asks for them (RequestAction 7, business
 * push 99); LogUpLoadingUtil does the work and stops the service when the upload ends.
 */
public class UpLoadLogService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(-16, ServiceNotificationManager.createNotification(this));
        new LogUpLoadingUtil(this, new File(getCacheDir(), System.currentTimeMillis() + ".zip").getAbsolutePath());
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
