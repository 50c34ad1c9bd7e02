/*
 * Adds one-argument defaults that return "" for null to commons-lang's StringUtils, plus a
 * dp-to-pixel call passed on to DensityUtils.
 */
package com.rennodor.utils;

import android.content.Context;

/**
 * String helpers: commons-lang's, plus the one-argument defaults (null becomes "").
 */
public class StringUtils extends org.apache.commons.lang.StringUtils {

    public static String defaultIfEmpty(String str) {
        return defaultString(str);
    }

    public static String defaultIfBlank(String str) {
        // Whitespace-only input such as "  " also returns "".
        return defaultIfBlank(str, "");
    }

    public static int dip2px(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }
}
