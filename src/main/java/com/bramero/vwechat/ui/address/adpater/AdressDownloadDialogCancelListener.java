/*
 * Forwards a cancel click to the dialog's download listener; the dialog field must be set first.
 */
package com.bramero.vwechat.ui.address.adpater;

import android.view.View;

/** Dialog下载取消按钮监听事件 */
class AdressDownloadDialogCancelListener implements
		android.view.View.OnClickListener {
	public AdressDownloadDialog dialog;

	@Override
	public void onClick(View v) {
		dialog.downloadListener.onCancelled();
	}
}
