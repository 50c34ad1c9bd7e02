/*
 * Checked exception carrying only a message; callers must declare or catch it.
 */
package com.bramero.vwechat.managecompany.utils;

public class ValidateEmptyException extends Exception {

    public ValidateEmptyException(String message) {
        super(message);
    }
}
