/*
 * Null-safe string helpers: isEmpty treats null and zero length alike, and doEmpty maps null to an
 * empty string.
 */
package com.bramero.migushanpao.utils;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * null becomes "".
     */
    public static String doEmpty(String s) {
        return s == null ? "" : s;
    }
}
