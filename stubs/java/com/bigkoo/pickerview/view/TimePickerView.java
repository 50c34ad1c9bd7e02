package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * Stand-in for Android-PickerView (not served by a registry): a time picker shown as a dialog
 * with the platform's date and time pickers for the fields asked for; confirming hands the picked
 * time (seconds 0) to the listener.
 */
public class TimePickerView {
    private final Context context;
    private final OnTimeSelectListener listener;
    private final boolean[] type;
    private final String[] labels;

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type, String[] labels) {
        this.context = context;
        this.listener = listener;
        this.type = type;
        this.labels = labels;
    }

    public void show() {
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The pickers in their spinner form, with no calendar: a calendar and a clock one under the other don't fit a
        // phone's window, and a calendar beside the spinners leaves the year no room.
        Context spinners = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog);
        final DatePicker datePicker = new DatePicker(spinners);
        datePicker.setCalendarViewShown(false);
        final TimePicker timePicker = new TimePicker(spinners);
        timePicker.setIs24HourView(true);
        if (type[0] || type[1] || type[2]) {
            layout.addView(datePicker);
        }
        if (type[3] || type[4]) {
            layout.addView(timePicker);
        }
        new AlertDialog.Builder(context)
                .setTitle(labels[0] + labels[1] + labels[2])
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar c = Calendar.getInstance();
                        c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                type[3] ? timePicker.getHour() : 0, type[4] ? timePicker.getMinute() : 0, 0);
                        c.set(Calendar.MILLISECOND, 0);
                        listener.onTimeSelect(c.getTime(), layout);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
