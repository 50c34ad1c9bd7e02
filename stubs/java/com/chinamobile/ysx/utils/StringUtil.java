package com.chinamobile.ysx.utils;

/**
 * Stand-in for the YSX video meeting SDK: its text helpers.
 */
public class StringUtil {
    public static boolean isEmptyOrNull(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isSameString(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
