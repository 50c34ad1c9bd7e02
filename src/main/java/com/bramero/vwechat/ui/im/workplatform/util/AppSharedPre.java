/*
 * Keeps one string per package name in a private SharedPreferences file whose name is "XX_" plus
 * this class name, passed through checkToOle. getApp reads a value, saveApp writes one and
 * removeSharedPre clears the whole file; each write commits synchronously.
 */
package com.bramero.vwechat.ui.im.workplatform.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.VWeChatApplication;

@NotProguard
public class AppSharedPre {

    private final SharedPreferences sharedPre;

    public AppSharedPre(Context context) {
        this.sharedPre = context.getSharedPreferences(VWeChatApplication.getInstance().checkToOle("XX_"+AppSharedPre.class.getName()), Context.MODE_PRIVATE);
    }

    public String getApp(String packageName) {
        // An unknown package name yields an empty string.
        return sharedPre.getString(packageName, "");
    }

    public void removeSharedPre() {
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.clear();
        editor.commit();
    }

    public void saveApp(String packageName, String version) {
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString(packageName, version);
        editor.commit();
    }
}
