package cn.edu.gartadex.cm.common.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shared SimpleDateFormat instances are not thread-safe; synchronize across threads.
 */
public class Formats {
	/** The SimpleDateFormat for date */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyyMMdd", Locale.ENGLISH);
	/** The SimpleDateFormat for date and time */
	public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
			"yyyyMMdd_HHmmss", Locale.ENGLISH);
}
