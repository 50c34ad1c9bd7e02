package com.bramero.vwechat.ui.password;

import android.content.DialogInterface;

class VerifyCodeActivity$7 implements DialogInterface.OnClickListener {
    VerifyCodeActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Finishes the held activity whichever dialog button was pressed.
        activity.finish();
    }
}
