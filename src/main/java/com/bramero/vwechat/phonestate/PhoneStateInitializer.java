/*
 * Stores the user's call-popup choice in the phone_state_settings preferences, off by default, and
 * applies it to PhoneStateManager. initialize runs at app start: when enabled it syncs the
 * receiver with overlay permission, and when disabled it unregisters the receiver. setPopupEnabled
 * saves first and then applies the choice. So the saved value can read as on even when enablePopup
 * refused for lack of permission.
 */
package com.bramero.vwechat.phonestate;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class PhoneStateInitializer {

    /**
     * The user setting takes precedence: when it is off, the manager's state is not consulted.
     */
    public static String getStatusText(Context context) {
        PhoneStateManager manager = PhoneStateManager.getInstance(context);
        
        if (!isPopupEnabled(context)) {
            return "来去电弹屏功能已关闭";
        }
        return manager.getStatusMessage();
    }

    public static void initialize(Application application) {
        try {
            PhoneStateManager manager = PhoneStateManager.getInstance(application);
            boolean isEnabled = isPopupEnabled(application);
            if (isEnabled) {
                manager.syncReceiver();
                Log.i("PhoneStateInitializer", "Phone popup feature initialized - User enabled: " + isEnabled 
                        + ", Available: " + manager.isPopupActive());
            } else {
                manager.disablePopup();
                Log.i("PhoneStateInitializer", "Phone popup feature disabled by user");
            }
        } catch (Exception e) {
            Log.e("PhoneStateInitializer", "Failed to initialize phone state", e);
        }
    }

    public static boolean isPopupEnabled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("phone_state_settings", Context.MODE_PRIVATE);
        return prefs.getBoolean("phone_popup_enabled", false);
    }

    public static void setPopupEnabled(Context context, boolean enabled) {
        SharedPreferences prefs = context.getSharedPreferences("phone_state_settings", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("phone_popup_enabled", enabled).apply();

        PhoneStateManager manager = PhoneStateManager.getInstance(context);
        if (enabled) {
            manager.enablePopup();
        } else {
            manager.disablePopup();
        }

        Log.i("PhoneStateInitializer", "Phone popup feature " + (enabled ? "enabled" : "disabled") + " by user");
    }
}
