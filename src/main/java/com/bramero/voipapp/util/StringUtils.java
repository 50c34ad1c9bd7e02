/*
 * A null-safe emptiness test; whitespace-only text counts as non-empty.
 */
package com.bramero.voipapp.util;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
