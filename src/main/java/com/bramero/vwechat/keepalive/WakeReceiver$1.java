package com.bramero.vwechat.keepalive;

import android.app.ActivityManager;

import com.bramero.vwechat.util.Nulls;

import java8.util.function.Function;

 /**
  * Maps a RunningServiceInfo to the class name of its service.
  */
 class WakeReceiver$1 implements Function
{

    @Override
    public Object apply(Object t)
    {
        return getServiceClassName((ActivityManager.RunningServiceInfo)t);
    }

    public String getServiceClassName(ActivityManager.RunningServiceInfo runningServiceInfo)
    {
        // Never returns null, even for null info, a null component or an empty name, so callers
        // can compare the result without a null check.
        String className;
        if (runningServiceInfo == null || runningServiceInfo.service == null)
        {
            className = "";
        }
        else
        {
            className = runningServiceInfo.service.getClassName();
            if (Nulls.isNullOrEmpty(className))
                className = "";
        }
        return className;
    }
}
