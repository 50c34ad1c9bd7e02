package com.huawei.rcs.log;

import android.util.Log;

/**
 * Stand-in for the Huawei RCS SDK's log module (its native log writer can't be had here): writes
 * to the platform log.
 */
public class LogApi {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
