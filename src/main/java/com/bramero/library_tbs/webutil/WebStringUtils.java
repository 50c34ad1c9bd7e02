/*
 * Small static helpers: null-or-empty string tests, a dp-to-pixel conversion from the screen
 * density, and build checks that compare the context's package name with fixed names or with
 * string resources.
 */
package com.bramero.library_tbs.webutil;

import android.content.Context;

import com.bramero.library_tbs.R;

/**
 * String helpers and the package-name checks of the app's regional builds.
 */
public class WebStringUtils extends WebUtilBase {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds a positive result to the nearest pixel: 7 dp at
        // density 1.5 gives 10.5 + 0.5 = 11.0, so 11 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isShandong(Context context) {
        // Calling equals on the literal returns false for a null package name instead of throwing.
        return "com.bramero.shandong".equals(context.getPackageName());
    }

    public static boolean isAnhui(Context context) {
        return "com.bramero.anhui".equals(context.getPackageName());
    }

    public static boolean isNingxia(Context context) {
        return "com.bramero.ningxia".equals(context.getPackageName());
    }

    public static boolean isJiangsu(Context context) {
        return "com.bramero.jiangsu".equals(context.getPackageName());
    }

    public static boolean isShengWei(Context context) {
        String pkg = context.getPackageName();
        // A match with either of the two string resources counts as true.
        return pkg.equals(context.getString(R.string.shengwei)) || pkg.equals(context.getString(R.string.shengwei_jstx));
    }
}
