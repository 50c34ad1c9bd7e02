package com.bramero.wechat.library_cardholder.model;

import org.json.JSONArray;

/**
 * Text helpers of the card holder.
 */
public class StringTool {

	/**
	 * A field of the card reader's answer is a JSON array of texts ("[\"a\",\"b\"]"): its texts joined
	 * with ","; a plain text comes back as it is, null as "".
	 */
	public static String arrToStr(String arr) {
		if (arr == null) {
			return "";
		}
		try {
			JSONArray array = new JSONArray(arr);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < array.length(); i++) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(array.optString(i));
			}
			return sb.toString();
		} catch (Exception e) {
			return arr;
		}
	}
}
