package com.bramero.vwechat.keepalive;

import android.app.ActivityManager;
import android.content.ComponentName;

import com.bramero.vwechat.util.Nulls;

import java8.util.function.Function;

/**
 * Maps a running-service entry to its class name. Null info, a null component or an empty name all
 * give "", never null.
 */
class ServiceClassNameFunction implements Function<ActivityManager.RunningServiceInfo, String> {

    @Override
    public String apply(ActivityManager.RunningServiceInfo processInfo) {
        String className = "";
        if (processInfo != null && processInfo.service != null) {
            className = processInfo.service.getClassName();
            if (Nulls.isNullOrEmpty(className)) {
                className = "";
            }
        }
        return className;
    }

}
