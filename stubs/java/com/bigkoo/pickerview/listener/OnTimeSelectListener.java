package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/**
 * Stand-in for Android-PickerView (not served by a registry): the answer of a time picker.
 */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
