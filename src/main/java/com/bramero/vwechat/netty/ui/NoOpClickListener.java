package com.bramero.vwechat.netty.ui;

import android.content.DialogInterface;

/**
 * A dialog click listener that does nothing.
 */
class NoOpClickListener implements DialogInterface.OnClickListener {
    /**
     * Does nothing on purpose; AlertDialog buttons close the dialog by themselves.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
       
    }
}
