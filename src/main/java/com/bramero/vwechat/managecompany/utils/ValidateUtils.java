/*
 * Static guards that throw ValidateEmptyException with the caller's message when a string is
 * blank, a reference is null, or a condition is false.
 */
package com.bramero.vwechat.managecompany.utils;

import com.rennodor.utils.StringUtils;

public class ValidateUtils {

    public static void checkNotEmpty(String str, String message) throws ValidateEmptyException {
        // Leading and trailing whitespace are removed before the second test, so input such as "
        // " is judged like the empty string.
        if (StringUtils.isEmpty(str) || StringUtils.isEmpty(str.trim())) {
            throw new ValidateEmptyException(message);
        }
    }

    public static void checkNotNull(Object obj, String message) throws ValidateEmptyException {
        if (obj == null) {
            throw new ValidateEmptyException(message);
        }
    }

    public static void checkTrue(boolean flag, String message) throws ValidateEmptyException {
        if (!flag) {
            throw new ValidateEmptyException(message);
        }
    }

}
