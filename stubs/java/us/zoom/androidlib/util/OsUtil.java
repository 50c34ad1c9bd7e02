package us.zoom.androidlib.util;

import android.os.Build;

/**
 * Stand-in for the Zoom SDK's helper library: the platform version check.
 */
public class OsUtil {
    public static boolean isAtLeastO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
