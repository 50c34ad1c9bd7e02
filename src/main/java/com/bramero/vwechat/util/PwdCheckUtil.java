package com.bramero.vwechat.util;

/**
 * Password rules of the register, reset and change-password screens.
 */
public class PwdCheckUtil {

    /**
     * True when the password holds at least one letter and at least one digit.
     */
    public static boolean isLetterDigit(String password) {
        boolean letter = false;
        boolean digit = false;
        for (char c : password.toCharArray()) {
            if (Character.isDigit(c)) {
                digit = true;
            } else if (Character.isLetter(c)) {
                letter = true;
            }
        }
        return letter && digit;
    }
}
