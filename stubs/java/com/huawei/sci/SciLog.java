package com.huawei.sci;

import android.util.Log;

/**
 * Stand-in for the Huawei SCI native log (the JNI core can't be had here): writes to the platform
 * log. logApi, logNty and logQoePrint are the API, notification and quality channels.
 */
public class SciLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logApi(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logNty(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logQoePrint(String tag, String msg) {
        Log.i(tag, msg);
    }
}
