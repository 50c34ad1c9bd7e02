/*
 * Gives write access to a private SharedPreferences file whose name is derived from the
 * EnterpriseAppActivity class name with an "_APK" suffix and passed through checkToOle.
 */
package com.bramero.vwechat.ui.im.serverno.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.im.serverno.EnterpriseAppActivity;

public class APKSharedUtil {
    private final SharedPreferences prefs;

    public APKSharedUtil(Context context) {
        String name = EnterpriseAppActivity.class.getName() + "_APK";
        // The name that checkToOle returns is used unchanged as the preference file name, so any
        // change to it points this class at a different file.
        name = VWeChatApplication.getInstance().checkToOle(name);
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }


    public void saveValue(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread and its boolean result is ignored.
        editor.commit();
    }

}
