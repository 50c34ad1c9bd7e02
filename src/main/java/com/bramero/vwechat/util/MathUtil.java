/*
 * Holds two string helpers: a file size formatter with 1024-based units and a case-insensitive
 * substring counter.
 */
package com.bramero.vwechat.util;

public class MathUtil {

	/**
	 * 返回文件大小
	 * 
	 * @param size
	 *            byte 为单位
	 */
	public static String formatFileSize(long size) {
		float temp = 0;
		// Examples: 1536 gives "1.5 KB", 153600 gives "150 KB" because values over 100 drop the
		// decimal, and 500 gives "500 B"; output follows the default locale's decimal separator.
		if (size >= 1024 * 1024 * 1024) {
			temp = size;
			return String.format("%.1f GB", temp / (1024 * 1024 * 1024));
		} else {
			if (size >= 1024 * 1024) {
				temp = size;
				if (temp / (1024 * 1024) > 100)
					return String.format("%.0f MB", temp / (1024 * 1024));
				else
					return String.format("%.1f MB", temp / (1024 * 1024));

			}
			if (size >= 1024) {
				temp = size;
				if (temp / (1024) > 100)
					return String.format("%.0f KB", temp / (1024));
				else
					return String.format("%.1f KB", temp / (1024));
			} else
				return String.format("%d B", size);
		}
	}

	/**
	 * 判断源字符串中出现子字符串的数量
	 * 
	 * @param source
	 *            源字符串
	 * @param child
	 *            子字符串
	 * @return count 子字符串在源字符串中出现的次数
	 */
	public static int countOccurrences(String source, String child) {
		int count = 0;
		// Overlaps count: "aaa" with "aa" gives 2; an empty child gives source.length() + 1, and a
		// child longer than source gives 0.
		for (int i = 0; i <= source.length() - child.length(); i++) {
			String str = source.substring(i, child.length() + i);
			if (str.equalsIgnoreCase(child)) {
				count++;
			}
		}
		return count;
	}
}
