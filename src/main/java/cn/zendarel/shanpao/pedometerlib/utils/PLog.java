/*
 * Writes debug messages to logcat under StepConstant.DEBUG_TAG.
 */
package cn.zendarel.shanpao.pedometerlib.utils;

import android.util.Log;

/**
 * SDK日志
 */
public class PLog {

    public static void debug(String msg) {
        Log.d(StepConstant.DEBUG_TAG, msg);
    }
}
