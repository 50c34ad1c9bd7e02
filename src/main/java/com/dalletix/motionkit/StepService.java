/*
 * Android service that hosts the step counter loaded from the dex bundle and forwards lifecycle
 * callbacks and step calls to it by name. It follows the same load, init, then publish order as
 * RunService. Unlike RunService, onStartCommand republishes the instance whenever the loaded
 * object exists, which undoes the clearing done by resetStep. The getters unbox reflected results,
 * so they throw when runMethod returns null.
 */
package com.dalletix.motionkit;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.lang.reflect.Method;

public class StepService extends Service {

    static Object o;
    static Method[] methods;
    private static StepService mStepServer;

    public static StepService getInstance() {

        return mStepServer;
    }
    @Override
    public void onCreate() {
        super.onCreate();

        try {
            Class step = MotionKit.getLoadder(this).loadClass("com.milelio.shanpao.StepServer");
            o = step.newInstance();
            methods = step.getMethods();
            runMethod("init", this);
            mStepServer = this;
            runMethod("onCreate");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTodayStep(long step) {
        runMethod("setTodaySteps", step);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        runMethod("onDestroy");
        o = null;
        if (mStepServer == this) mStepServer = null;
    }

    public void resetStep() {

        // Only hides this service from getInstance; the loaded object and the service keep running
        // until the next onStartCommand restores the reference.
        mStepServer = null;
    }

    public int getStepMode() {
        // The cast needs the reflected result to be an Integer; a null result throws a
        // NullPointerException.
        return (int) runMethod("getStepMode");
    }

    public void setStepMode(int type) {
        runMethod("setStepMode", type);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        super.onStartCommand(intent, flags, startId);
        // o is non-null only after a successful onCreate that has not been followed by onDestroy,
        // so a failed load is never published.
        if (o != null) mStepServer = this;
        runMethod("onStartCommand", intent, flags, startId);
        return Service.START_STICKY;
    }

    public void registerCallback(StepCallBack callBack) {
        runMethod("registerCallback", callBack);
    }

    public void unregisterCallback(StepCallBack cb) {
        runMethod("unregisterCallback", cb);
    }

    public long getTodayStep() {
        return (long) runMethod("getTodaySteps");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Object runMethod(String method, Object... objs) {
        return MotionKit.runMethod(methods, o, method, objs);
    }
}
