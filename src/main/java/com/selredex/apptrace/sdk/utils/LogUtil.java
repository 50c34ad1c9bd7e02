/*
 * Writes info logs only when logging was enabled in CommonBean at the moment the class loaded.
 */
package com.selredex.apptrace.sdk.utils;

import android.util.Log;

import com.selredex.apptrace.sdk.common.CommonBean;

public class LogUtil {
    private static boolean enabled = CommonBean.getInstance().isLogEnabled();
    public static void info(String tag, final String message) {
        if (enabled) {
            Log.i(tag, message);
        }
    }
}
