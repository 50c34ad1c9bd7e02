/*
 * A started, not bound, service. Each start makes sure the notification channel exists, goes to
 * the foreground with a fixed notification and shows the meeting window; stopping the service
 * hides the window again. START_NOT_STICKY means the system won't restart it after killing it, so
 * the window is not brought back then.
 */
package com.bramero.vwechat.videomeeting.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bramero.vwechat.videomeeting.customizedmeetingui.view.MeetingWindowHelper;

/**
 * Keeps the floating meeting window up while the user ("userid") is in a video meeting outside
 * the meeting screen; runs in the foreground with a notification.
 */
public class FloatingService extends Service {
    private static final String CHANNEL = "video_meeting";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists does not add a second channel, so it is safe
        // to repeat this on each start.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, "视频会议", NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, CHANNEL)
                .setSmallIcon(android.R.drawable.sym_call_outgoing)
                .setContentTitle("视频会议中")
                .build();
        // Id 1 is used on every start, so repeated starts update one notification rather than
        // adding more.
        startForeground(1, notification);
        MeetingWindowHelper.getInstance().showMeetingWindow(this);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Hides the window when the service stops, pairing with the show in onStartCommand.
        MeetingWindowHelper.getInstance().hiddenMeetingWindow(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
