/*
 * Android service that hosts a run-tracking object loaded through MotionKit's class loader. It
 * forwards its own lifecycle callbacks and the run API to that object by method name. onCreate
 * calls the object's init with this service before publishing the static instance, so getInstance
 * stays null if loading or init fails. The object and its method table sit in static fields used
 * by every call, and each call goes through MotionKit.runMethod.
 */
package com.dalletix.motionkit;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.lang.reflect.Method;

public class RunService extends Service {
    /**
     * Cleared in onDestroy; after that, forwarded instance calls fail inside runMethod and yield
     * null.
     */
    static Object o;
    static Method[] methods;
    private static RunService mRunServer;

    public static RunService getInstance() {
        return mRunServer;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Class step = MotionKit.getLoadder(this).loadClass("com.milelio.shanpao.run.RunCollectDetectorDefault");
            o = step.newInstance();
            methods = step.getMethods();
            // init runs before mRunServer is set, so callers never see a service whose loaded
            // object is uninitialised.
            runMethod("init", this);
            mRunServer = this;
            runMethod("onCreate");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        super.onStartCommand(intent, flags, startId);
        runMethod("onStartCommand", intent, flags, startId);
        // START_STICKY asks the system to recreate the service after killing it, which runs
        // onCreate and reloads the object.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        runMethod("onDestroy");
        // Clears the reference only if it still points at this instance.
        if (mRunServer == this) {
            mRunServer = null;
        }
        o = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }



    public String getCurrentRunID(Context contoxt) {
        return (String) runMethod("getCurrentRunID", contoxt);
    }

    /**
     * 开始跑步
     *
     * @param runType 跑步类型
     * @param weight  体重
     */
    public String runStart(Context contoxt, int runType, double weight) {
        // weight is boxed to Double for the reflected call; the result is null if the call fails.
        return (String) runMethod("runStart", contoxt, runType, weight);

    }

    /**
     * 暂停跑步
     */
    public void runPause(Context contoxt) {
        runMethod("runPause", contoxt);
    }

    /**
     * 停止跑步
     */
    public void runStop(Context contoxt) {
        runMethod("runStop", contoxt);
    }

    public void setRunSoundSetting(int playType, boolean selected) {
        runMethod("setRunSoundSetting", playType, selected);
    }

    public void registerCallback(RunCallBack callBack) {
        runMethod("registerCallback", callBack);
    }
    private Object runMethod(String method, Object... objs) {

        return MotionKit.runMethod(methods, o, method, objs);
    }
}
