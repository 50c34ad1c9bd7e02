/*
 * Removes a foreground notification shown under a given id by going foreground with that same id,
 * dropping it together with its notification, and then stopping.
 */
package cn.zendarel.shanpao.pedometerlib;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 以相同的通知id前台运行后立即退出，从而收起StepService的前台通知
 */
public class NotificationCloseService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int notifyId = intent.getIntExtra("notify_id", 0);
        // An id of zero or below, including a missing "notify_id" extra (default 0), goes straight
        // to stopSelf.
        if (notifyId > 0) {
            startForeground(notifyId, new Notification());
            stopForeground(true);
        }
        stopSelf();
        // START_NOT_STICKY keeps the system from restarting this one-shot service after it is
        // killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
