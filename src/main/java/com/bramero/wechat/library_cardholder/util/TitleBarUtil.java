package com.bramero.wechat.library_cardholder.util;

import android.app.Activity;

/**
 * Gives the status bar the colour of the card holder's title bar.
 */
public class TitleBarUtil {

	public void getTitleBarColor(Activity activity, int colorRes) {
		activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
	}
}
