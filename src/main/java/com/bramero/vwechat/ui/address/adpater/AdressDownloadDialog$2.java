package com.bramero.vwechat.ui.address.adpater;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.bramero.vwechat.R;

/**
 * Handles the worker's codes on the handler's thread, where the views can be touched.
 */
class AdressDownloadDialog$2 extends Handler
{
  
	AdressDownloadDialog dialog;
  
	@Override
	public void handleMessage(Message msg)
	{
		int length=0;
		switch (msg.what)
		{
		case 1:
			length = msg.getData().getInt("size");
			dialog.progressBar.setProgress(length);
			// Integer division shows whole kilobytes, e.g. 5000 bytes shows "4k".
			dialog.progressText.setText(dialog.context.getString(R.string.downloading_text)
					+ dialog.progressBar.getProgress() / 1024 + "k/"
					+ dialog.progressBar.getMax() / 1024 + "k");
			// Float division before ×100, e.g. 512 of 2048 gives 25%. A zero maximum makes the
			// quotient NaN or infinite.
			dialog.percentText.setText(((int)(((float) dialog.progressBar
					.getProgress() / dialog.progressBar.getMax())*100))+ "%");
			if (dialog.progressBar.getProgress() == dialog.progressBar
					.getMax()){
				Toast.makeText(dialog.context, R.string.download_complete, Toast.LENGTH_SHORT).show();
				// Fires on each progress message where progress equals max, not on code 2.
				dialog.listener.onComplete();
			}
			break;
		case 2:
			dialog.dismiss();
			break;
		case 3:
			Toast.makeText(dialog.context, R.string.download_failed,
					Toast.LENGTH_SHORT).show();
			// Failures reuse cancelDownload, so the listener sees onCancel.
			dialog.task.cancelDownload();
			break;
		case 4:
			Toast.makeText(dialog.context, R.string.download_failed_check_network,
					Toast.LENGTH_SHORT).show();
			dialog.task.cancelDownload();
			break;

		case 5:
			Toast.makeText(dialog.context, "附件不存在", Toast.LENGTH_SHORT)
					.show();
			dialog.task.cancelDownload();
			break;

		default:
			break;
		}
	}
  }
