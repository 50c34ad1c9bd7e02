/*
 * Shows a text message to the user as an Android Toast.
 */
package com.bramero.wechat.library_cardholder.ui.view;

import android.content.Context;
import android.widget.Toast;

public class Toaster {
    
    public static void show(Context context, String msg) {
        // Each call builds a new toast that stays up for the long duration.
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
