package com.bramero.vwechat.ui.dialog;

import android.content.Context;

/**
 * The login screen's service-agreement dialog: built as a MyAlertDialog.
 */
public class CustomAlertDialog {

    public static class Builder extends MyAlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
