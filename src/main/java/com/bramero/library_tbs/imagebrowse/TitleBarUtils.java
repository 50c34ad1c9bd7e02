package com.bramero.library_tbs.imagebrowse;

import android.app.Activity;

/**
 * Status bar measures for laying the browser's top bar under it.
 */
public class TitleBarUtils {

    public static int getStatusHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
