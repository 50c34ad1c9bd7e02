package us.zoom.androidlib.util;

import android.content.Context;

/**
 * Stand-in for the Zoom SDK's helper library: dp to pixels.
 */
public class UIUtil {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
