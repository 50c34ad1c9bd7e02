/*
 * Dialog button listener whose click does nothing; any effect comes from the dialog itself.
 */
package com.bramero.vwechat.ui.setting;

import android.content.DialogInterface;

class NoopOnClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
		}

	}
