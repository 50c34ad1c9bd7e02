/*
 * Converts between dp and px with the screen density, rounding to the nearest whole pixel.
 */
package com.bramero.vwechat.ui.im.workplatform.util;

import android.content.Context;

/**
 * dp / px conversions.
 */
public class DataTools {

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds: 10dp at density 2.75 gives 27.5 + 0.5, so 28.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
