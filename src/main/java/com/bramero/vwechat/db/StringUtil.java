package com.bramero.vwechat.db;

/**
 * Text helpers of the database code: a missing value is stored as "".
 */
public class StringUtil {
	public static String doEmpty(String s) {
		return s == null ? "" : s;
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
