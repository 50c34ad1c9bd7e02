package com.bramero.vwechat.util.image;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * The MD5 of a text as 32 lowercase hex digits.
 */
public class MD5 {

	public static String Md5(String text) {
		return DigestUtils.md5Hex(text);
	}
}
