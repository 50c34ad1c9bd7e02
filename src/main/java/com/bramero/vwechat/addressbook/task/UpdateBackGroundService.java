/*
 * Foreground service that polls every five seconds and starts an address-book check while the app
 * is not in the foreground, provided silent updating and background updating are both allowed. A
 * screen-off or close-system-dialogs broadcast forces a check whether or not the app is in the
 * foreground. The Handler loop, the receiver and the listener mostly end through stopUpdate, which
 * resets the update count, clears pending ticks and stops the service. The notification and its
 * channel use the package name as the channel id and -16 as the notification id.
 */
package com.bramero.vwechat.addressbook.task;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.core.app.NotificationCompat;

import com.bramero.vwechat.R;
import com.bramero.vwechat.addressbook.model.UpdateBackgroundModel;
import com.bramero.vwechat.addressbook.presenter.UpdateTaskPresenter;
import com.bramero.vwechat.addressbook.view.IUpdateTaskListener;
import com.bramero.vwechat.keepalive.MyBaseService;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.rennodor.utils.AppUtils;

public class UpdateBackGroundService extends MyBaseService {
    /**
     * Built lazily by createIntentFilter and then reused for every registration.
     */
    private IntentFilter intentFilter;
    /**
     * Drives the polling loop with message what 0; every tick re-posts itself, so the loop runs
     * until removeMessages(0) is called.
     */
    private final Handler handler;
    private final BroadcastReceiver screenReceiver;

    public UpdateBackGroundService() {
        Handler updateHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Clearing first keeps at most one tick pending, even when onStartCommand ran more
                // than once and queued extra messages.
                removeMessages(0);
                // Posting the next tick before the check lets a stop inside checkUpdateState
                // remove it again, while a failed check, which the listener ignores, is retried 5
                // s later.
                sendEmptyMessageDelayed(0, 5000L);
                checkUpdateState(false);
            }

        };

        handler = updateHandler;
        BroadcastReceiver receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Either action forces a check, which skips the foreground test in
                // checkUpdateState.
                if ("android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(action) || "android.intent.action.SCREEN_OFF".equals(action)) {
                    checkUpdateState(true);
                }

            }

        };

        screenReceiver = receiver;
    }


    /**
     * There are three outcomes. If both flags are on, a check starts when forced or when the app
     * is in the background. If background updating is enabled but silent updating is not allowed,
     * stopUpdate runs and zeroes the update count. If background updating is disabled, the service
     * stops without touching the count.
     */
    private void checkUpdateState(boolean force) {
        if (UpdateBackgroundModel.getInstance().canSilentUpdate() && UpdateBackgroundModel.getInstance().isBackgroundUpdateEnabled()) {
            if (force || !AppUtils.isForeground(UpdateBackGroundService.this)) {
                // The second argument 1 is passed as is; results come back to a fresh
                // BackGroundTaskListener, which stops the service on success or on a finished
                // check.
                UpdateTaskPresenter.getInstance().startCheck(new BackGroundTaskListener(), 1);
                LogFileUtil.getInstance().writeAddressLog("address request-2-background");
            }
        } else if (UpdateBackgroundModel.getInstance().isBackgroundUpdateEnabled()) {
            stopUpdate();
        } else {
            handler.removeMessages(0);
            stopSelf();
        }
    }

    /**
     * Shared exit: resets the update count to 0, cancels the pending tick so no further check
     * starts, and stops the service.
     */
    private void stopUpdate() {
        UpdateBackgroundModel.getInstance().setUpdateCount(0);
        handler.removeMessages(0);
        stopSelf();
    }

    /**
     * Returns the same instance on every call once it has been built.
     */
    private IntentFilter createIntentFilter() {
        if (intentFilter == null) {
            intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.SCREEN_OFF");
            intentFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        }
        return intentFilter;
    }

    /**
     * 开启service
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, UpdateBackGroundService.class);
        // From Android O a service started this way must call startForeground soon after starting,
        // which onCreate and onStartCommand both do.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Only adds a tick without clearing earlier ones; handleMessage collapses any duplicates on
     * its next run.
     */
    private void scheduleCheck() {
        handler.sendEmptyMessageDelayed(0, 5000L);
    }

    /**
     * Before O this returns an empty Notification, which is never used, since startForeground is
     * only called from O on.
     */
    public Notification createNotification() {
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getPackageName());
            Intent notificationIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            // Without a launch intent, the channel is named after the app and a bare notification
            // on it is returned; it has no content intent and is not posted here.
            if (notificationIntent == null) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(new NotificationChannel(getPackageName(), getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
                return new Notification.Builder(getApplicationContext(), getPackageName()).build();
            } else {
                notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                notificationIntent.setAction(Intent.ACTION_MAIN);// 设置为主窗口
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                int requestCode = 10001;
                // From Android S a PendingIntent must declare its mutability, hence
                // FLAG_IMMUTABLE; UPDATE_CURRENT refreshes an existing intent with request code
                // 10001.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, notificationIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingIntent);
                builder.setSmallIcon(R.drawable.icon_v_small);
                builder.setContentTitle("通讯录更新");
                builder.setPriority(2);
                // Uses the same channel id as the fallback branch but the package name as its
                // label; low importance with no lights, sound, badge or lock-screen content.
                NotificationChannel channel = new NotificationChannel(getPackageName(), getPackageName(), NotificationManager.IMPORTANCE_LOW);
                channel.enableLights(false);
                channel.setSound(null, null);
                channel.setShowBadge(false);
                channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                nm.createNotificationChannel(channel);
                notification = builder.build();
                // Posted under the same id -16 that startForeground uses, so both refer to one
                // notification.
                nm.notify(-16, notification);
            }
        } else {
            notification = new Notification();
        }
        return notification;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Called here and again in onStartCommand, so every start promotes the service to the
            // foreground.
            startForeground(-16, createNotification());
        }
        // From Android 13 the export flag is passed, and RECEIVER_NOT_EXPORTED refuses broadcasts
        // from other apps; both branches also limit senders to holders of the app's permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(screenReceiver, createIntentFilter(), "com.bramero.vwechat.permission.JWT_BROADCAST", null, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(screenReceiver, createIntentFilter(), "com.bramero.vwechat.permission.JWT_BROADCAST", null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; unregistering a receiver that is not registered
        // throws.
        unregisterReceiver(screenReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(-16, createNotification());
        }
        // Each start command either queues a tick 5 s ahead or, when silent updating is not
        // allowed, ends the service at once.
        if (UpdateBackgroundModel.getInstance().canSilentUpdate()) {
            scheduleCheck();
        } else {
            stopUpdate();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding is not supported.
        return null;
    }

    /**
     * Reports type 3; only success and a finished check stop the service, while prompts, failures
     * and progress are ignored and polling continues.
     */
    private class BackGroundTaskListener
            implements IUpdateTaskListener {

        @Override
        public void onUpdateSuccess() {
            stopUpdate();
        }

        @Override
        public void onUpdatePrompt(String message, boolean force) {

        }

        @Override
        public void onUpdateFailed(String errMsg) {

        }

        @Override
        public int getType() {
            return 3;
        }

        @Override
        public void onCheckFinished(int newestVersionCode) {
            stopUpdate();
        }

        @Override
        public void onProgress(int process) {

        }

    }
}
