/*
 * Dialog button listener that does nothing, so pressing the button only closes the dialog.
 */
package com.bramero.vwechat.ui.im.serverno;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
