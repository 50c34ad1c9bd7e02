/*
 * Finishes the stored activity on any dialog button click.
 */
package com.bramero.vwechat.ui.password;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			activity.finish();
		}

		/**
		 * Must be set before any click.
		 */
		VerifyCodeActivity activity;
	}
