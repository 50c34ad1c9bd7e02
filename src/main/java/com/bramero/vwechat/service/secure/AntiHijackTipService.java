/*
 * After the first start command, waits one second and then reads the top activity of the foremost
 * running task. If that activity's package differs from the app's own package, it shows a warning
 * toast. onStartCommand posts the check on a Handler and asks the service to stop straight away.
 * The check stays queued because nothing removes it from the handler.
 */
package com.bramero.vwechat.service.secure;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import java.util.List;

/**
 * 反劫持提示服务，延时1秒检测栈顶界面
 */
public class AntiHijackTipService extends Service {
    /**
     * Guards against scheduling more than one check while this service instance lives. Later start
     * commands skip the block.
     */
    private boolean started = false;

    @Override
    public void onCreate() {
        super.onCreate();
    }


    /**
     * 首次启动时延时检测，并结束自己
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (!started) {
            started = true;
            // The check runs 1000 ms later, on the looper of the thread that created the handler.
            handler.postDelayed(hijackCheckTask, 1000);
            // Stopping here does not cancel the posted runnable.
            this.stopSelf();
        }

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Built during construction, so it binds to the looper of the thread that constructs the
     * service.
     */
    private final Handler handler = new Handler();

    /**
     * 反劫持dialog/界面提示检测，如果顶部界面不是自身提示Toast
     */
    Runnable hijackCheckTask = new Runnable() {
        @Override
        public void run() {

            ActivityManager mAm = (ActivityManager) getSystemService(ACTIVITY_SERVICE);// 活动管理器
            // Asking for at most one task returns only the foremost one. get(0) below assumes the
            // list is not empty.
            List<ActivityManager.RunningTaskInfo> topactivity = mAm.getRunningTasks(1); // 当前正在运行的任务集合
            ActivityManager.RunningTaskInfo runactivity = topactivity.get(0);// 获取栈顶的任务
            ComponentName mCn = runactivity.topActivity;// 当前栈顶的activity
            String mPackage = mCn.getPackageName();// 获取当前运行的活动的包名
            String mactivity = mCn.getClassName();// 获取当前运行的活动类名

            if (mPackage != null) {
                // An exact string match, so an activity from any other package triggers the toast.
                if (!"com.bramero.vwechat".equals(mPackage)) {
                    Toast.makeText(getApplicationContext(), "若显示此悬浮窗说明该界面有可能被劫持，请重启程序后再登陆！", Toast.LENGTH_SHORT).show();

                }

            }
        }
    };

}
