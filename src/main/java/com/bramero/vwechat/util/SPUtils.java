/*
 * Declares an empty class with no fields or methods.
 */
package com.bramero.vwechat.util;

public class SPUtils {
}
