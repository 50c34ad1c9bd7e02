/*
 * Keeps a chat connection supervised by a JobIntentService for as long as the user stays logged
 * in. onCreate registers a connectivity and Wi-Fi receiver, adds a 2x2 overlay window and
 * schedules periodicTask every 60 seconds on a static single-thread executor. onHandleWork shows a
 * notification, through NotifyInnerService or directly, and re-arms that schedule. Each tick
 * checks the login flag, clears logs once in the midnight hour and, after skipping the first tick,
 * asks ConnUtil to reconnect when no thread named netty_server exists. Network loss marks the
 * connection disconnected, and its return triggers a reconnect.
 */
package com.bramero.vwechat.netty.service;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.keepalive.MyBaseService;
import com.bramero.vwechat.netty.connection.ChatConnection;
import com.bramero.vwechat.netty.sharepre.LoginSharedPre;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.ConnUtil;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.rennodor.utils.StringUtils;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BaseConnectService extends JobIntentService {
    private final String tag = "BaseConnectService";
    /**
     * Holds the service itself as a Context, so the anonymous receiver, the task and subclasses
     * can use it directly.
     */
    protected Context context = this;
    WindowManager windowManager;
    WindowManager.LayoutParams waitLayoutParams;
    LinearLayout waitLayout;
    ACache cache;
    LoginSharedPre loginSharedPre;
    /**
     * Static, so every instance shares it. onCreate replaces it, schedulePeriodicTask rebuilds it
     * after a shutdown, and periodicTask and onDestroy shut it down.
     */
    static ScheduledThreadPoolExecutor executor;
    /**
     * Per instance, so the first tick after onCreate only logs and clears the flag. The first
     * thread check therefore comes about 60 seconds after creation.
     */
    boolean firstRun = true;
    /**
     * Runs on the executor thread every 60 seconds. While logged in it clears destroyed and runs
     * the log and connection checks. After logout it stops the service and shuts the executor
     * down, so no further ticks run until schedulePeriodicTask builds a new one.
     */
    Runnable periodicTask = new Runnable() {
        public void run() {
            if (loginSharedPre.getLoginState()) {
                destroyed = false;
                cleanLogIfNeeded();
                checkConnection();
            } else {
                stopSelf();
                executor.remove(this);
                // A shut-down executor rejects new schedules, which is why schedulePeriodicTask
                // checks isShutdown before reusing it.
                executor.shutdownNow();
            }
        }
    };

    /**
     * Called on the executor thread from checkConnection on every tick except the first, just
     * before the netty thread check.
     */
    public void onPeriodicCheck() {
        // 空实现，子类可以覆盖以添加额外的检查逻辑
    }

    /**
     * Set true by onDestroy and back to false by onHandleWork and by each logged-in tick.
     */
    boolean destroyed = false;
    /**
     * Latches log cleaning to one run per midnight hour. It is set after the deletion and cleared
     * by the first tick outside hour 0.
     */
    boolean logCleaning = false;


    /**
     * Finds this app's process by comparing processName to the package name and reports foreground
     * only at IMPORTANCE_FOREGROUND. A missing ActivityManager, a null list, no match or an
     * exception all give false. startNotifyService relies on it on API 31+, where starting a
     * foreground service from the background can throw.
     */
    private boolean isAppInForeground() {
        // Android 12 (API 31) 以下版本按原有逻辑处理
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true;
        }

        // Android 12+ 检查应用是否在前台
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }

        try {
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            if (processes == null) {
                return false;
            }

            // 检查当前应用是否处于前台
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only the process named exactly after the package counts; processes with a ':'
                // suffix do not match.
                if (process.processName.equals(getPackageName())) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        } catch (Exception e) {
            LogFileUtil.getInstance().logException(e);
        }

        return false;
    }

    /**
     * Runs on each logged-in tick. When the local clock reads 08:02 and the cached IS_WHITE value
     * for LoginUtil.getLN() is "1", it asks MessageManager about the member and disconnects unless
     * the answer is a non-zero value. Any exception in that step is swallowed, so the thread check
     * below still runs.
     */
    private void checkConnection() {
        try {
            Calendar now = Calendar.getInstance();
            int intHour = now.get(Calendar.HOUR_OF_DAY);
            int intMinute = now.get(Calendar.MINUTE);
            // Example: at 08:02:30 intHour is 8 and intMinute is 2, so the branch runs; at
            // 08:03:05 it does not. With 60-second spacing, usually one tick falls in the window.
            if (intHour == 8 && intMinute == 2) {
                String strIsWhite = cache.getAsString("IS_WHITE" + LoginUtil.getLN());
                if(StringUtils.isNotEmpty(strIsWhite) && "1".equals(strIsWhite)){
                    String memberid = LoginUtil.getMemberID();
                    Integer intIsReceiver = MessageManager.getInstance(context).getCLXWIsReceiver(memberid, System.currentTimeMillis());
                    // A null result and 0 are treated alike; any other integer leaves the
                    // connection alone.
                    if(intIsReceiver == null || intIsReceiver == 0){
                        ChatConnection.getInstance().onDisconnected(context);
                    }
                }
            }
        } catch (Exception e){

        }

        // The zero-delay tick scheduled in onCreate lands here first, so isNettyThreadAlive is
        // consulted only from the second tick on.
        if (firstRun) {
            LogFileUtil.getInstance().writeDefaultLog("BaseConnectService=first");
            ConnUtil.logDebug("=====第一次不执行跳过");
            firstRun = false;
        } else {
            LogFileUtil.getInstance().writeDefaultLog("BaseConnectService=working");
            ConnUtil.logDebug("=====正在执行");
            onPeriodicCheck();

            if (isNettyThreadAlive()) {
                ConnUtil.logDebug("...线程存在，连接正常...");
            } else {
                LogFileUtil.getInstance().writeDefaultLog("BaseConnectService...bad conn restart...");
                ConnUtil.logDebug("...未检测到线程，连接异常开始重连...");
                // Runs on every tick that finds no netty_server thread, so repeated failures retry
                // about once a minute.
                ConnUtil.startReconnect(context);
            }
        }
    }


    /**
     * Adds a 2x2 non-focusable overlay window at the top-left corner through the application's
     * WindowManager. If addView throws, the failure is only logged and the layout is still
     * measured, so onCreate carries on.
     */
    private void showWaitView() {
        //获取系统级Window服务的管理对象
        waitLayoutParams = new WindowManager.LayoutParams();
        Application application = getApplication();
        windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        waitLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        //获取PixelFormat.RGBA_8888格式的模版
        waitLayoutParams.format = PixelFormat.RGBA_8888;
        waitLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        //设置叠放在左上角
        waitLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        //gravity关联x,y来确定位置，不设置依然默认在中间位置
        waitLayoutParams.x = 0;
        waitLayoutParams.y = 0;
        waitLayoutParams.width = 2;
        waitLayoutParams.height = 2;
        waitLayout = (LinearLayout) LayoutInflater.from(application).inflate(R.layout.a_atest_wait, null);
        try {
            windowManager.addView(waitLayout, waitLayoutParams);
        } catch (Exception e) {
            LogFileUtil.getInstance().logException(e);
        }
        // Measuring with UNSPECIFIED specs lets the inflated layout compute its own size,
        // independent of the 2x2 window.
        waitLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    /**
     * Runs on the JobIntentService worker thread for each enqueued work item. It shows the
     * notification and re-arms the 60-second schedule through startNotifyService.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        ConnUtil.logDebug(" BaseConnectService...");
        destroyed = false;
        startNotifyService(intent);
    }

    /**
     * Posts the notification and then ends. On API 26+ it enters the foreground with id -16 and
     * calls stopSelf in the same onStartCommand. Binding throws.
     */
    public static class NotifyInnerService extends MyBaseService {

        @Override
        public IBinder onBind(Intent intent) {
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // startForeground has to follow startForegroundService promptly, so it runs before
                // stopSelf. Id -16 is shared with buildNotification and showNotification, so all
                // of them post or replace one notification.
                startForeground(-16, buildNotification());
            }
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        /**
         * On API 26+ it registers a low-importance channel whose id is the package name and builds
         * a notification titled 检查新消息 that opens the launcher activity. It also posts that
         * notification under id -16 itself. Below API 26 it returns a bare Notification.
         */
        public Notification buildNotification() {
            Notification notification;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                //若版本大于等于android 8.0，则创建一个级别较低的通知
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getPackageName());
                final String packageName = this.getPackageName();
                Intent mainIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                // With no launch intent there is nothing to open, so the channel is registered
                // under the app_name label and a content-free notification is returned without
                // being posted.
                if (null == mainIntent) {

                    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationChannel mChannel = null;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        mChannel = new NotificationChannel(packageName, this.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                    }
                    nm.createNotificationChannel(mChannel);
                    return new Notification.Builder(this.getApplicationContext(), packageName).build();
                }
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                mainIntent.setAction(Intent.ACTION_MAIN);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                PendingIntent pendingIntent;
                // API 31+ requires a mutability flag on a PendingIntent, so FLAG_IMMUTABLE is
                // added there. Request code 10001 with FLAG_UPDATE_CURRENT reuses one
                // PendingIntent across calls.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pendingIntent = PendingIntent.getActivity(this, 10001, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getActivity(this, 10001, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                builder.setContentIntent(pendingIntent);
                builder.setSmallIcon(R.drawable.icon_v_small);
                builder.setContentTitle("检查新消息");
                // 2 is NotificationCompat.PRIORITY_MAX; on API 26+ the channel's IMPORTANCE_LOW
                // applies instead.
                builder.setPriority(2);
                //从android 8.0开始需要给每个通知栏消息设置渠道
                NotificationChannel notificationChannel = new NotificationChannel(packageName, packageName, NotificationManager.IMPORTANCE_LOW);
                //关闭通知灯
                notificationChannel.enableLights(false);
                //设置通知出现时的声音，一般通知栏消息不需要设置声音
                notificationChannel.setSound(null, null);
                notificationChannel.setShowBadge(false);
                //锁屏不显示
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                //传入的参数与channel的id一致
                notificationManager.createNotificationChannel(notificationChannel);
                notification = builder.build();
                notificationManager.notify(-16, notification);
            } else {
                notification = new Notification();
            }
            return notification;
        }
    }

    /**
     * Chooses a path by API level. Below 26 it uses startService. From 26 to 30 it uses
     * startForegroundService. On 31+ it uses startForegroundService only in the foreground and
     * otherwise calls showNotification. Any exception also falls back to showNotification. In
     * every case it then logs the needHeart extra and calls schedulePeriodicTask.
     */
    private synchronized void startNotifyService(Intent intent) {
        try {
            // 检查是否可以启动前台服务
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (isAppInForeground()) {
                        // 前台状态，可以安全启动前台服务
                        Intent notifyIntent = new Intent(this, NotifyInnerService.class);
                        startForegroundService(notifyIntent);
                    } else {
                        // 后台状态，不启动前台服务，记录日志并直接发送通知
                        LogFileUtil.getInstance().writeDefaultLog("BaseConnectService Cannot start foreground service, using alternative approach");
                        showNotification();
                    }
                } else {
                    // Android 12以下版本，正常启动前台服务
                    Intent notifyIntent = new Intent(this, NotifyInnerService.class);
                    startForegroundService(notifyIntent);
                }
            } else {
                // Android 8.0以下版本，正常启动服务
                Intent notifyIntent = new Intent(this, NotifyInnerService.class);
                startService(notifyIntent);
            }
        } catch (Exception e) {
            LogFileUtil.getInstance().writeDefaultLog("BaseConnectService Error starting service: " + e.getMessage());
            LogFileUtil.getInstance().logException(e);
            // 降级为普通通知
            showNotification();
        }

        // A null intent or a missing extra both default to the 5 min line; only an explicit false
        // logs 0 min. The extra affects nothing here but the log text.
        if (intent == null || intent.getBooleanExtra("needHeart", true)) {
            LogFileUtil.getInstance().writeDefaultLog("BaseConnectService 5 min--onStartCommand");
        } else {
            LogFileUtil.getInstance().writeDefaultLog("BaseConnectService 0 min--onStartCommand");
        }

        schedulePeriodicTask();
    }

    /**
     * Example: ticks at 00:00 through 00:59 delete expired logs only on the first, because
     * logCleaning stays true. The 01:00 tick resets it, so the next midnight cleans again. The
     * hour comes from LogFileUtil, not Calendar.
     */
    private void cleanLogIfNeeded() {
        if (LogFileUtil.getInstance().getCurrentHour() == 0) {
            if (!logCleaning) {
                LogFileUtil.getInstance().writeDefaultLog("start log clean");
                long now = System.currentTimeMillis();
                LogFileUtil.getInstance().deleteExpiredLogs(now);
                logCleaning = true;
            }
        } else {
            logCleaning = false;
        }
    }

    /**
     * Re-arms the 60-second tick without stacking copies of it. A shut-down executor is replaced
     * by a new one that schedules the task with zero delay. A live executor with an empty queue
     * gets the task again. A live executor whose queue still holds an entry is left alone.
     */
    private void schedulePeriodicTask() {
        if (executor.isShutdown()) {
            LogFileUtil.getInstance().writeDefaultLog("BaseConnectServicestp.isShutdown()");
            try {
                executor.remove(periodicTask);
                executor = null;
                // The new executor goes into the static field, so later ticks, onDestroy and the
                // next call all act on it.
                executor = new ScheduledThreadPoolExecutor(1);
                executor.scheduleWithFixedDelay(periodicTask, 0L, 60L, TimeUnit.SECONDS);
            } catch (Exception e) {
                LogFileUtil.getInstance().writeDefaultLog(e.getMessage());
            }
        } else if (executor.getQueue().size() <= 0) {
            LogFileUtil.getInstance().writeDefaultLog("BaseConnectServicestp.getQueue().size() <= 0");
            try {
                executor.scheduleWithFixedDelay(periodicTask, 0L, 60L, TimeUnit.SECONDS);
            } catch (Exception e) {
                LogFileUtil.getInstance().writeDefaultLog(e.getMessage());
            }
        }
    }

    /**
     * Uses networkAvailable so a reconnect fires only on the change from unavailable to available.
     * Every report of no usable network shows the not-connected notice, marks the chat connection
     * disconnected and clears the flag. RSSI changes only log Wi-Fi details.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        ConnectivityManager connectivityManager;
        NetworkInfo networkInfo;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isAvailable()) {
                    if (!networkAvailable) {
                        networkAvailable = true;
                        try {
                            // Sleeps one second on the main thread, where onReceive runs, before
                            // requesting the reconnect.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                        ConnUtil.startReconnect(getApplicationContext());
                    }
                } else {
                    LoginUtil.showNotConn(BaseConnectService.this.context);
                    ChatConnection.getInstance().onDisconnected(BaseConnectService.this.context);
                    networkAvailable = false;
                }
            }
            if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
                logWifiInfo(context);
            }
        }
    };

    /**
     * Starts true, so a CONNECTIVITY_ACTION that reports a network does not reconnect unless a
     * loss was seen first; this includes the sticky one delivered on registration.
     */
    private boolean networkAvailable = true;

    /**
     * A non-null BSSID is taken as a Wi-Fi connection. The RSSI is mapped to five levels, 0 to 4,
     * and logged with the SSID and the link speed in Mbps.
     */
    private void logWifiInfo(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String mac = wifiInfo.getBSSID();
            if (mac != null) {// 如果以WIFI方式连接 打印出WIFI信息
                // 设备信息
                StringBuilder sb = new StringBuilder();
                int signalLevel = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
                sb.append("ssid=" + wifiInfo.getSSID() + ",");
                sb.append("signalLevel=" + signalLevel + ",");
                sb.append("speed=" + wifiInfo.getLinkSpeed() + ",units=" + WifiInfo.LINK_SPEED_UNITS + ",");
                sb.append("rssi=" + wifiInfo.getRssi());
                ConnUtil.logDebug(sb.toString());
            }
        } catch (Exception e) {
            LogFileUtil.getInstance().logException(e);
        }

    }

    @Override
    public void onCreate() {
        // loginSharedPre and a fresh executor must exist before periodicTask runs, so scheduling
        // comes last. Its zero delay makes the first, log-only tick run right away.
        super.onCreate();
        LogFileUtil.getInstance().writeDefaultLog("BaseConnectService onCreate");
        loginSharedPre = new LoginSharedPre(context);
        executor = new ScheduledThreadPoolExecutor(1);
        cache = ACache.get(this);
        //注册监听网络状态改变广播
        //注册监听WIFI信号强度变化广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        // API 33 adds the receiver-flag argument, and the receiver is registered as not exported
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(networkReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(networkReceiver, filter);
        }
        //加入一个看不见的窗口
        showWaitView();
        // Sent on every creation of the service.
        sendBroadcast(new Intent("com.bramero.vwechat.wake"));
        executor.scheduleWithFixedDelay(periodicTask, 0L, 60L, TimeUnit.SECONDS);
    }

    /**
     * Used when a foreground service cannot be, or failed to be, started. It builds a
     * NotifyInnerService by hand and attaches this service as its base context, so
     * getSystemService, getPackageName and getString work. The result is posted under id -16. On
     * API 26+ buildNotification has already posted it, so this call re-posts the same
     * notification.
     */
    private void showNotification() {
        // 创建一个简单的后台通知
        try {
            // The service is not started by the system, so it gets this service as its context.
            NotifyInnerService notifyService = new NotifyInnerService() {{ attachBaseContext(BaseConnectService.this); }};
            Notification notification = notifyService.buildNotification();
            if (notification != null) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.notify(-16, notification);
                }
            }
        } catch (Exception e) {
            LogFileUtil.getInstance().writeDefaultLog("BaseConnectService Error creating notification: " + e.getMessage());
            LogFileUtil.getInstance().logException(e);
        }
    }

    /**
     * Unregisters the receiver and shuts down the shared executor. While still logged in it asks
     * ConnUtil for a restart, and the new instance's onCreate builds a fresh executor.
     */
    @Override
    public void onDestroy() {
        destroyed = true;
        LogFileUtil.getInstance().writeDefaultLog("BaseConnectService onDestroy");
        ConnUtil.logDebug("onDestroy");
        this.unregisterReceiver(networkReceiver);
        executor.shutdownNow();
        if (loginSharedPre.getLoginState()) {
            ConnUtil.restartService(this);
        }
        super.onDestroy();
        LogFileUtil.getInstance().writeAddressLog("BaseConnectService" + "onDestory");
    }

    /**
     * Called when the user removes the app's task. It re-arms the tick and requests a restart,
     * whatever the login state.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        ConnUtil.logDebug("onTaskRemoved");
        LogFileUtil.getInstance().writeDefaultLog("BaseConnectService onTaskRemoved");
        schedulePeriodicTask();
        ConnUtil.restartService(this);
        super.onTaskRemoved(rootIntent);
        LogFileUtil.getInstance().writeAddressLog("BaseConnectService" + "--> onTaskRemoved");
    }

    @Override
    public void onTrimMemory(int level) {
        // Only logs the trim level; no memory is released here.
        ConnUtil.logDebug("onTrimMemory::" + level);
        super.onTrimMemory(level);
        LogFileUtil.getInstance().writeAddressLog("BaseConnectService" + "onTrimMemory:" + level);
    }

    /**
     * 判断 netty 线程是否存活
     */
    protected boolean isNettyThreadAlive() {
        // Walks up to the root ThreadGroup, copies every live thread into an array and returns
        // true when any thread is named netty_server.
        ThreadGroup currentGroup = Thread.currentThread().getThreadGroup();
        // 沿父线程组向上查找，直到线程组树的根部
        ThreadGroup topGroup = currentGroup;
        while (currentGroup != null) {
            topGroup = currentGroup;
            currentGroup = currentGroup.getParent();
        }

        //返回线程组中当前活动线程的估计数。
        int estimatedSize = topGroup.activeCount() * 2;
        Thread[] slackList = new Thread[estimatedSize];
        //enumerate:将线程，线程组的引用复制到该数组中
        int actualSize = topGroup.enumerate(slackList);
        Thread[] list = new Thread[actualSize];
        System.arraycopy(slackList, 0, list, 0, actualSize);
        boolean isWorking = false;
        for (Thread thread : list) {
            //如果存在名为netty_server的线程，那这个线程就算活着。
            String name = thread.getName();
            // The match is exact and case-sensitive; a thread named netty_server-1 would not
            // count.
            if (name.equals("netty_server")) {
                isWorking = true;
                break;
            }
        }
        return isWorking;
    }


}
