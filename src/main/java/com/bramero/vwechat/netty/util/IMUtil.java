/*
 * Two static string helpers for IM keys and varargs.
 */
package com.bramero.vwechat.netty.util;

public class IMUtil {
    public static String toSessionKey(String gId) {
        // Prefixes "s", so "42" gives "s42".
        return "s" + gId;
    }

    public static String firstOf(String... values) {
        // With no arguments, values[0] throws ArrayIndexOutOfBoundsException.
        return values[0];
    }
}
