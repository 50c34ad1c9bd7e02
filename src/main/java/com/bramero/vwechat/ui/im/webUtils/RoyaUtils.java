/*
 * Offers a static clearHistory method whose empty body has no effect.
 */
package com.bramero.vwechat.ui.im.webUtils;

public class RoyaUtils {
	public static void clearHistory() {
	}
}
