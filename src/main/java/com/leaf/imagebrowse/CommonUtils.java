package com.leaf.imagebrowse;

import android.content.Context;
import android.widget.Toast;

/**
 * Small UI helpers of the image browser.
 */
public class CommonUtils {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
