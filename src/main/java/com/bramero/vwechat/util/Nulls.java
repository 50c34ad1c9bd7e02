/*
 * Null-or-empty checks for character sequences, collections and maps, each returning true for
 * null. The alias methods delegate to isNullOrEmpty or isEmptyCollection, and requireNonNull
 * returns its argument or throws NullPointerException.
 */
package com.bramero.vwechat.util;

import java.util.Collection;
import java.util.Map;

/**
 * 空工具类。
 */
public final class Nulls {

    public static boolean isNullOrEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static boolean isEmptyCollection(Collection<?> elements) {
        return elements == null || elements.isEmpty();
    }

    public static boolean empty(CharSequence cs) {
        return isNullOrEmpty(cs);
    }

    /**
     * A bare null argument is ambiguous between this overload and the Collection one and will not
     * compile without a cast.
     */
    public static boolean isEmpty(CharSequence cs) {
        return isNullOrEmpty(cs);
    }

    public static boolean isEmpty(Collection<?> elements) {
        return isEmptyCollection(elements);
    }

    public static boolean isEmptyList(Collection<?> elements) {
        return isEmptyCollection(elements);
    }

    public static boolean isEmptyMap(Map<?, ?> elements) {
        return elements == null || elements.isEmpty();
    }

    public static <T> T requireNonNull(T obj) {
        if (obj == null)
            throw new NullPointerException();
        return obj;
    }


}
