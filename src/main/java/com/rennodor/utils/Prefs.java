/*
 * Single shared wrapper over one private SharedPreferences file. init must run first: until then
 * each put does nothing and each get returns its default. Keys that Nulls.empty reports as empty
 * are ignored in the same way.
 */
package com.rennodor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bramero.vwechat.util.Nulls;

public final class Prefs {
    private static final String NAME = "com.rennodor.pref";
    /**
     * Shared instance; the pref field set by init is read by every accessor.
     */
    public static final Prefs INSTANCE = new Prefs();
    private SharedPreferences pref;

    /**
     * A null context leaves any earlier preferences in place; calling init again replaces them.
     */
    public void init(Context context) {
        if (null == context) return;
        pref = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    void putBoolean(String key, boolean value) {
        if (null == pref || Nulls.empty(key)) return;
        // apply queues the write in the background, and later reads on this instance already see
        // the value.
        pref.edit().putBoolean(key, value).apply();
    }

    boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    boolean getBoolean(String key, boolean defValue) {
        return null != pref && !Nulls.empty(key) ? pref.getBoolean(key, defValue) : defValue;
    }

    void putInt(String key, int value) {
        if (null == pref || Nulls.empty(key)) return;
        pref.edit().putInt(key, value).apply();
    }

    int getInt(String key) {
        return getInt(key, 0);
    }

    int getInt(String key, int defValue) {
        return null != pref && !Nulls.empty(key) ? pref.getInt(key, defValue) : defValue;
    }

    void putString(String key, String value) {
        // An empty value is not stored, so this cannot clear a key; any earlier value stays.
        if (null == pref || Nulls.empty(key) || Nulls.empty(value)) return;
        pref.edit().putString(key, value).apply();
    }

    String getString(String key) {
        // Missing keys read as an empty string rather than null.
        return getString(key, "");
    }

    String getString(String key, String defValue) {
        return null != pref && !Nulls.empty(key) ? pref.getString(key, defValue) : defValue;
    }
}
