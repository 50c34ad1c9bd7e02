/*
 * Holds one shared wrapper around a system toast whose view comes from the toast_xml layout.
 * makeText stores the text and duration on that wrapper and cancels the toast it built before. It
 * then builds a fresh toast with the inflated view. show() sets the duration, writes the text into
 * toastContentTextView and displays it. Call makeText before show(), because the toast field
 * starts out null.
 */
package com.bramero.vwechat.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bramero.vwechat.R;

public class Toast {

    // 显示短时间的Toast
    public static int durationShort = android.widget.Toast.LENGTH_SHORT;
    // 显示长时间的Toast
    public static int durationLong = android.widget.Toast.LENGTH_LONG;
    // the same under the names their callers use
    public static final int LENGTH_SHORT = android.widget.Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = android.widget.Toast.LENGTH_LONG;
    public static final int DEFAULT_DURATION = LENGTH_SHORT;

    /**
     * Created on the first makeText and then reused, so each makeText call replaces the text and
     * duration set by the one before.
     */
    private static Toast instance;
    // 当前使用的系统Toast
    private android.widget.Toast toast = null;

    // Toast显示的内容
    private String content = null;

    // Toast显示的时间长度
    private int duration = durationShort;

    // 创建Toast
    private void createToast(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.toast_xml, null);
        // 创建Toast
        toast = new android.widget.Toast(context);
        toast.setView(view);
    }

    /**
     * 获取Toast。每次调用该方法就重新声明一个Toast，所以叫作make不叫create
     *
     * @param context
     * @param content
     *            Toast显示的内容
     * @param duration
     *            Toast显示的时间长度
     */
    public static Toast makeText(Context context, String content, int duration) {
        if (instance == null) {
            instance = new Toast();
        }
        instance.content = content;
        instance.duration = duration;
        // Cancelling the previous toast keeps an older message from staying on screen or queued
        // ahead of the new one.
        if (instance.toast != null) {
            instance.toast.cancel();
        }
        instance.toast = new android.widget.Toast(context);
        instance.createToast(context);
        return instance;
    }

    // 显示Toast
    private void displayToast(String content, int duration) {
        toast.setDuration(duration);
        // The text view is looked up inside the inflated layout, so toast_xml must contain a view
        // with the id toastContentTextView.
        TextView toastTextView = (TextView) toast.getView().findViewById(R.id.toastContentTextView);
        toastTextView.setText(content);
        toast.show();
    }

    /**
     * 重复显示Toast或显示新的Toast
     */
    public void show() {
        displayToast(content, duration);
    }
}
