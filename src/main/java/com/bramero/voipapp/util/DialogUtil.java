/*
 * Builds the dialogs chosen by SystemConstant ids, taking extra arguments from a per-thread
 * Bundle. A caller stores a Bundle with set() on the same thread, then triggers onCreateDialog.
 * The loading, alert and image cases read that Bundle and remove it, so it cannot carry over to
 * the next dialog. The time and date pickers take their starting values from the context through
 * CalendarDialog. Several cases cast the context to listener interfaces, so for those ids the
 * context must implement them.
 */
package com.bramero.voipapp.util;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ImageView;

import com.bramero.voipapp.R;

import java.util.Calendar;

public class DialogUtil {

    /**
     * One Bundle per thread: a Bundle set on one thread is invisible to onCreateDialog on another.
     * It stays until a consuming case removes it.
     */
    private static ThreadLocal<Bundle> bundleThreadLocal = new ThreadLocal<Bundle>();

    public static Bundle get() {
        return bundleThreadLocal.get();
    }

    public static void set(Bundle bundle) {
        bundleThreadLocal.set(bundle);
    }

    /**
     * Returns null for any id not handled by the switch.
     */
    public static Dialog onCreateDialog(int id, Context context) {

        Dialog dialog = null;
        Calendar date = null;
        // date is only assigned through CalendarDialog, and the time and date cases read from it,
        // so those ids need a context that implements the interface. getCalendar sees the current
        // Bundle but does not remove it.
        if (context instanceof CalendarDialog) {
            date = ((CalendarDialog) context).getCalendar(bundleThreadLocal.get());
        }
        switch (id) {
            case SystemConstant.DATA_LOADING:
                Bundle bundle = bundleThreadLocal.get();

                // Removed right after reading, so a later dialog on this thread cannot pick up
                // this Bundle.
                bundleThreadLocal.remove();

                String show = context.getResources().getString(R.string.data_loading);

                // A "text" entry overrides the default data_loading string; without a Bundle or
                // that key the default is shown.
                if (bundle != null) {
                    if (bundle.getString("text") != null)
                        show = bundle.getString("text");
                }

                ProgressDialog pDialog = new ProgressDialog(context);
                pDialog.setMessage(show);
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(true);
                dialog = pDialog;
                break;

            case SystemConstant.TIME_DIALOG_ID:
                // Starts at date's hour of day and minute, with the 24-hour view turned off; the
                // chosen time is sent to the context as OnTimeSetListener.
                dialog = new TimePickerDialog(context,
                        (TimePickerDialog.OnTimeSetListener) context, date
                        .get(Calendar.HOUR_OF_DAY),
                        date.get(Calendar.MINUTE), false);
                break;
            case SystemConstant.DATE_DIALOG_ID:
                // Calendar.MONTH is zero-based, which is also what DatePickerDialog expects, so
                // the value passes through without adjustment.
                dialog = new DatePickerDialog(context,
                        (DatePickerDialog.OnDateSetListener) context, date
                        .get(Calendar.YEAR), date.get(Calendar.MONTH), date
                        .get(Calendar.DAY_OF_MONTH));
                break;
            case SystemConstant.ALERT_DIALLOG:
                Bundle bundle1 = bundleThreadLocal.get();
                bundleThreadLocal.remove();

                // This case requires a Bundle set beforehand, with the keys "title",
                // "positiveText" and "negativeButton". Both buttons report to the context's
                // OnClickListener, which tells them apart by the which argument.
                String title = bundle1.getString("title");
                String positiveButton = bundle1.getString("positiveText");
                String negativeButton = bundle1.getString("negativeButton");

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(title);

                builder.setPositiveButton(positiveButton,
                        (DialogInterface.OnClickListener) context);

                builder.setCancelable(false);
                // A negative button is added only when its text is non-null and not blank, so a
                // one-button alert needs no extra flag.
                if (negativeButton != null && !"".equals(negativeButton.trim())) {
                    builder.setNegativeButton(negativeButton,
                            (DialogInterface.OnClickListener) context);
                }

                dialog = builder.create();
                break;
            case SystemConstant.IMAGE_LOADING:
                // The Bundle is cleared but its contents are not used; the dialog only shows the
                // welcome drawable as an image view background.
                Bundle bundles = bundleThreadLocal.get();

                bundleThreadLocal.remove();
                dialog = new Dialog(context, R.style.dialog_theme);
                ImageView imageView = new ImageView(context);
                imageView.setBackgroundResource(R.drawable.welcome);
                dialog.setContentView(imageView);
                break;
        }
        return dialog;
    }

    public interface CalendarDialog {

        public Calendar getCalendar(Bundle bundle);
    }
}
