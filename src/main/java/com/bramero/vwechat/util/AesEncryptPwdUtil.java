/*
 * Declares an empty utility class with no fields or methods.
 */
package com.bramero.vwechat.util;

public class AesEncryptPwdUtil {
}
