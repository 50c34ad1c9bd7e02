/*
 * Updates the download dialog from coded messages on this handler's thread. Code 1 carries the
 * byte count so far under "size". Code 2 dismisses the dialog, and codes 3 to 5 show a failure
 * toast and cancel through the download listener.
 */
package com.bramero.vwechat.ui.address.adpater;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/** Dialog下载处理handler */
class AdressDownloadDialogHandler extends Handler {
	public AdressDownloadDialog dialog;

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			Bundle bundle = msg.getData();
			int rate = bundle.getInt("size");
			dialog.progressBar.setProgress(rate);
			// The percent comes from the progress bar's own clamped value, so 51200 of a 204800
			// max gives 0.25, shown as 25% and "50k/200k".
			float tempRate = (float) dialog.progressBar.getProgress()
					/ (float) dialog.progressBar.getMax();
			int progress = (int) (tempRate * 100);
			dialog.progressText.setText("下载中..." + dialog.progressBar.getProgress() / 1024 + "k/"
					+ dialog.progressBar.getMax() / 1024 + "k");
			dialog.percentText.setText(progress + "%");
            // Completion is detected only when progress equals max, so the progress bar's max must
            // be set to the total size beforehand.
            if (dialog.progressBar.getProgress() == dialog.progressBar.getMax()) {
                Toast.makeText(dialog.context, "下载完成", Toast.LENGTH_SHORT).show();
                dialog.finishListener.onFinished();
            }
			break;
		case 2:
			dialog.dismiss();
			break;
		case 3:
			Toast.makeText(dialog.context, "下载失败", Toast.LENGTH_SHORT).show();
			dialog.downloadListener.onCancelled();
			break;
		case 4:
			Toast.makeText(dialog.context, "下载失败,请检查网络", Toast.LENGTH_SHORT).show();
			dialog.downloadListener.onCancelled();
			break;
		case 5:
			Toast.makeText(dialog.context, "附件不存在", Toast.LENGTH_SHORT).show();
			dialog.downloadListener.onCancelled();
			break;
		}
	}
}
