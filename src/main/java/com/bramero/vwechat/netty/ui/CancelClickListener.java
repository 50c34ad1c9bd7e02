package com.bramero.vwechat.netty.ui;

import android.content.DialogInterface;

/**
 * A dialog click listener that simply cancels the dialog.
 */
class CancelClickListener implements
		DialogInterface.OnClickListener {

	/**
	 * Cancel rather than dismiss, so the dialog's cancel listener runs too.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
