package com.bramero.vwechat.util;

import android.app.Activity;
import android.content.Context;

/**
 * Screen measures of the app-store and app-detail screens.
 */
public class BaseTools {

	/** The width of the screen in pixels. */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** The height of the status bar in pixels (0 where the system names none). */
	public static int getStatusBarHeight(Activity activity) {
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}
}
