/*
 * Tracks whether any activity of the app is started by counting onActivityStarted and
 * onActivityStopped calls. The change from zero to one started activity counts as coming to the
 * foreground: it sends log request "24", a heartbeat, and shows the welcome page when the started
 * activity is HomeTabHostAcitivity. The change back to zero counts as going to the background: it
 * sends log request "25" and caches the time. These callbacks fire only once the instance is
 * registered with the Application.
 */
package com.bramero.vwechat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.ChatUtil;
import com.bramero.vwechat.ui.common.CommonReq;

/**
 * 应用生命周期管理器
 * 监听应用前后台切换，自动触发欢迎页
 */
public class AppLifecycleManager implements Application.ActivityLifecycleCallbacks {
    
    /**
     * Counts activities between onStart and onStop, starting at 0; the start and stop calls must
     * stay balanced for the transitions to fire.
     */
    private int activityCount = 0;
    /**
     * Starts false, so the first activity start in the process also runs the foreground actions.
     */
    private boolean inForeground = false;
    private long lastBackgroundTime = 0;
    
    public boolean isForeground() {
        return inForeground;
    }

    public boolean isBackground() {
        return !inForeground;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {}
    
    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        activityCount++; // 每次启动加1
        // 处理应用从后台切到前台的逻辑
        if (!inForeground && activityCount > 0) {
            inForeground = true;
            Log.d("AppLifecycleManager", "应用切换到前台");
            
            // 触发切换到前台的操作
            CommonReq.getInstance(activity.getApplication()).reqLogIntf("24");
            ChatUtil.getInstance(activity.getApplication()).sendHeartBeat(true, 0);
            
            // 如果是在主页面，进入欢迎页
            if (activity instanceof com.bramero.vwechat.ui.main.HomeTabHostAcitivity) {
                Log.d("AppLifecycleManager", "应用切换到前台-进入欢迎页");
                com.bramero.vwechat.ui.main.HomeTabHostAcitivity mainActivity = 
                    (com.bramero.vwechat.ui.main.HomeTabHostAcitivity) activity;
                mainActivity.showWelcomePage();
            }
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {}

    @Override
    public void onActivityPaused(@NonNull Activity activity) {}

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        activityCount--;
        // 处理应用从前台切到后台的逻辑
        if (activityCount == 0) { // 只有当Activity计数为0时才认为应用进入了后台
            if (inForeground) {
                inForeground = false;
                lastBackgroundTime = System.currentTimeMillis();
                Log.d("AppLifecycleManager", "应用切换到后台");

                CommonReq.getInstance(activity.getApplication()).reqLogIntf("25");
                // Stores the epoch milliseconds under GO_BACK_TIME as a decimal string.
                ACache.get().put("GO_BACK_TIME", String.valueOf(System.currentTimeMillis()));
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {}

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {}
}
