/*
 * Reports whether a runtime permission is granted. Below Android M it always answers true;
 * otherwise it calls the context's checkSelfPermission by reflection and compares the returned int
 * with value, such as PackageManager.PERMISSION_GRANTED.
 */
package com.zentezo.strangecallssdk.utils;

import android.content.Context;
import android.os.Build;

/**
 * <pre>
 * Module:  动态权限处理持有
 * </pre>
 */
public class StrangeCallsPermissionManage {
    private static final StrangeCallsPermissionManage instance = new StrangeCallsPermissionManage();

    public interface ICheckPermission {
    }

    public static boolean hasPermission(Context context, String permission, int value) {
        boolean granted;
        if (isPreMarshmallow()) {
            granted = true;
        } else {
            Object result = StrangeCallsReflectHelper.invokeMethod(context, "checkSelfPermission", new Class<?>[]{String.class}, new Object[]{permission});
            // A null or non-Integer result, which is what the reflection helper returns when the
            // lookup or call fails, counts as not granted.
            granted = (result == null || !(result instanceof Integer)) ? false : (Integer) result == value;
        }
        return granted;
    }

    public static boolean isPreMarshmallow() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

}
