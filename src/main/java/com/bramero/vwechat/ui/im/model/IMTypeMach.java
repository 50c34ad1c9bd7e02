/*
 * Converts a type string to an int, giving 0 when it is null or not numeric.
 */
package com.bramero.vwechat.ui.im.model;

public class IMTypeMach implements IMType {
	public static int mach(String type){
		try {
			return Integer.valueOf(type);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
