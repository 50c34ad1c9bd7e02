/*
 * Dialog button handler that dismisses the dialog and opens MailSetupActivity from the presenter's
 * activity, read through its package-private field.
 */
package com.bramero.vwechat.mail.emailnotify.presenter;

import android.content.DialogInterface;
import android.content.Intent;

import com.bramero.vwechat.mail.MailSetupActivity;

class SetupDialogListener implements DialogInterface.OnClickListener {
	EmailNotifysPresenter presenter;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		presenter.activity.startActivity(new Intent(presenter.activity, MailSetupActivity.class));
	}
}
