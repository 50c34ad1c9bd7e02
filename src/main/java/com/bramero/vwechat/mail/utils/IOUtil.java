/*
 * Declares an empty class with no fields or methods.
 */
package com.bramero.vwechat.mail.utils;

public class IOUtil {
}
