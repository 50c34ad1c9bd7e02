/*
 * Gives the display height in pixels, taken from the context's resources.
 */
package com.bramero.vwechat.mail.utils;

import android.content.Context;

public class RoyaUtils {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
