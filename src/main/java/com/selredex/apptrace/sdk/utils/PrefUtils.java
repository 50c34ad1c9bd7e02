/*
 * Reads and writes string values in the private "config" shared preferences, caching the
 * preferences object from the first Context passed.
 */
package com.selredex.apptrace.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtils {
    private static SharedPreferences prefs;
    public static String getValue(Context context,String key, String defaultValue) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        return prefs.getString(key, defaultValue);
    }

    public static void setValue(Context context,String key, String value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("config",
                    Context.MODE_PRIVATE);
        }
        // commit writes synchronously on the calling thread; once prefs is cached, later calls
        // ignore their Context.
        prefs.edit().putString(key, value).commit();
    }
}
