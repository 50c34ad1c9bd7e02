// Stand-in for the floating-window component's permission helper (com.rennodor.component.alertwindow),
// which no registry serves: the check asks Android whether the app may draw over other apps.
package com.rennodor.component.alertwindow;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class FloatUtil {
    private final Context context;

    private FloatUtil(Context context) {
        this.context = context;
    }

    public static FloatUtil setContext(Context context) {
        return new FloatUtil(context);
    }

    public boolean commonROMPermissionCheck() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
