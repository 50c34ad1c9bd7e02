/*
 * Wraps the private "SERVICE_NO_SN" SharedPreferences file with string writes and a full wipe,
 * each committed synchronously.
 */
package com.bramero.vwechat.ui.im.serverno.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SNSharedUtil {
    private final SharedPreferences prefs;

    public SNSharedUtil(Context context) {
        prefs = context.getSharedPreferences("SERVICE_NO_SN", Context.MODE_PRIVATE);
    }

    /**
     * Removes every key in this preference file, not only those written through saveValue.
     */
    public void clear() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Overwrites any existing value for the key.
     */
    public void saveValue(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
