/*
 * Dialog button listener that requests SEND_SMS under PhoneRightsUtils.requestCode and then
 * dismisses. Its activity field must be set before a click, because it is dereferenced there.
 */
package com.bramero.vwechat.util;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

class SendSmsConfirmListener implements DialogInterface.OnClickListener {
    Activity activity;
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.requestPermissions(
                new String[] { Manifest.permission.SEND_SMS },
                PhoneRightsUtils.requestCode);
        dialog.dismiss();
    }
}
