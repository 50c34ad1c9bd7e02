/*
 * Wraps a private SharedPreferences file named strangcallsSdk_setting with typed getters and
 * setters. Each setter opens its own editor and commits it before returning.
 */
package com.zentezo.strangecallssdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * <pre>
 * Module:  SDK 设置信息
 * </pre>
 */
public class StrangeCallsSdkSetting {
    private SharedPreferences preferences;

    public StrangeCallsSdkSetting(Context context) {
        preferences =
                context.getSharedPreferences("strangcallsSdk_setting",
                        Context.MODE_PRIVATE);
    }

    public void putBoolean2(String key, boolean value) {
        // commit() writes synchronously and blocks the calling thread until the value is stored.
        preferences.edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putString2(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    /**
     * 未设置时返回空字符串
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }
}
