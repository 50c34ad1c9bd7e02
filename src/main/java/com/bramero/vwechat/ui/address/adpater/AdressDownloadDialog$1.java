package com.bramero.vwechat.ui.address.adpater;

import android.view.View;

class AdressDownloadDialog$1 implements View.OnClickListener {
	
	AdressDownloadDialog dialog;
	
	@Override
	public void onClick(View view) { 
		// Same path as failures: cancel, dismiss, notify listener.
		dialog.task.cancelDownload();
	}
}
