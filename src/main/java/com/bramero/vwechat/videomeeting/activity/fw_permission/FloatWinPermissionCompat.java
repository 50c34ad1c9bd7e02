package com.bramero.vwechat.videomeeting.activity.fw_permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Whether the app may draw over other apps (the floating meeting window), and the settings page
 * that grants it.
 */
public class FloatWinPermissionCompat {
    private static final FloatWinPermissionCompat instance = new FloatWinPermissionCompat();

    public static FloatWinPermissionCompat getInstance() {
        return instance;
    }

    public boolean check(Context context) {
        return Settings.canDrawOverlays(context);
    }

    public void apply(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
