/*
 * Handles a cancel click by notifying the download listener, then cancelling and dismissing the
 * dialog.
 */
package com.bramero.vwechat.ui.address.adpater;

import android.view.View;

/** Dialog下载取消按钮监听事件 */
class DownloadDialogCancelListener implements
		android.view.View.OnClickListener {
	public DownloadDialog dialog;

	@Override
	public void onClick(View v) {
		dialog.downloadListener.onCancelled();
		dialog.cancel();
		dialog.dismiss();
	}
}
