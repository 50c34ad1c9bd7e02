package com.bramero.vwechat.ui.applicationSequare;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.bramero.vwechat.R;

/**
 * Progress dialog of an app package download: a bar (R.id.progresssBar_id), the megabytes done
 * (R.id.down_percent_value) and the size (R.id.down_remote_value); back cancels it.
 */
public class DownLoadCustomDialog extends Dialog {

	public DownLoadCustomDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_custom_dialog);
		setCanceledOnTouchOutside(false);
	}
}
