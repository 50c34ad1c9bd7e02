package com.bramero.vwechat.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

/**
 * A dialog picking a date and a time of day (24 hours); confirming hands them to the listener,
 * the month counted from 1.
 */
public class MyDateTimePickerDialog extends AlertDialog {
    private static int screenWidth;

    public interface OnDateTimeSetListener {
        void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute);
    }

    /** Remembers the screen's width, so the dialog takes most of it. */
    public static void initScreenSize(WindowManager manager) {
        DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
    }

    public MyDateTimePickerDialog(Context context, final OnDateTimeSetListener listener) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The pickers in their spinner form, with no calendar: a calendar and a clock one under the other don't fit a
        // phone's window, and a calendar beside the spinners leaves the year no room.
        Context spinners = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog);
        final DatePicker datePicker = new DatePicker(spinners);
        datePicker.setCalendarViewShown(false);
        final TimePicker timePicker = new TimePicker(spinners);
        timePicker.setIs24HourView(true);
        layout.addView(datePicker);
        layout.addView(timePicker);
        setView(layout);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onDateTimeSet(datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth(),
                        timePicker.getHour(), timePicker.getMinute());
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }

    @Override
    public void show() {
        super.show();
        if (screenWidth > 0) {
            getWindow().setLayout(screenWidth * 9 / 10, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
