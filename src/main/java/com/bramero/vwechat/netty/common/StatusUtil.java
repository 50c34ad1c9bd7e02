/*
 * Declares a public class with no fields or methods, only the implicit default constructor.
 */
package com.bramero.vwechat.netty.common;

public class StatusUtil {
}
