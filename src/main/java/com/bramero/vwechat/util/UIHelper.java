/*
 * Shows short system toasts from a string or a string resource id, and tests whether a string
 * looks like a mobile number. Each alias method at the end calls one of those two toast methods.
 */
package com.bramero.vwechat.util;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UIHelper {

    public static void showToastResource(Context context, int resId) {
        android.widget.Toast.makeText(context, resId, android.widget.Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示Toast消息
     */
    public static void showToast(Context context, String message) {
        android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show();
    }

    /**
     * 是否手机号
     *
     * @param phoneNumber
     */
    public static boolean isPhoneNumber(String phoneNumber) {

        // The pattern is a "1" followed by ten digits, and matches() needs the whole string to
        // fit. So "12345678901" passes, while a 10-digit string, a longer one or one with a "+"
        // prefix fails.
        Pattern ps = Pattern.compile("((1)\\d{10})");
        Matcher ms = ps.matcher(phoneNumber);
        return ms.matches();
    }

    // ---- the same toasts under the names their callers use ----

    public static void ToastMessage(Context context, String message) {
        showToast(context, message);
    }

    public static void ToastMessage(Context context, int resId) {
        showToastResource(context, resId);
    }

    public static void showToastText(Context context, String message) {
        showToast(context, message);
    }

    public static void showMessage(Context context, String message) {
        showToast(context, message);
    }

    public static void showToastRes(Context context, int resId) {
        showToastResource(context, resId);
    }
}
