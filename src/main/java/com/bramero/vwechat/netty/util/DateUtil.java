/*
 * Formats a millisecond timestamp as "yyyy-MM-dd HH:mm" text, creating a new formatter on each
 * call.
 */
package com.bramero.vwechat.netty.util;

import java.text.SimpleDateFormat;

public class DateUtil {

	public static String formatTime(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.format(time);
	}
}
