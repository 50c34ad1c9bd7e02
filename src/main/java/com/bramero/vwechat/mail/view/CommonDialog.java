/*
 * Builder adds nothing to AlertDialog.Builder; it only gives the dialogs a type of their own.
 */
package com.bramero.vwechat.mail.view;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The mail screens' plain dialogs.
 */
public class CommonDialog {

    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
