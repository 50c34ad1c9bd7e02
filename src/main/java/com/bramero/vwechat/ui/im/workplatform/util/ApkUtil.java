package com.bramero.vwechat.ui.im.workplatform.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Installed-app checks for the work bench.
 */
public class ApkUtil {

    /** Whether an app with this package name is installed. */
    public static boolean isAvilible(Context context, String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
