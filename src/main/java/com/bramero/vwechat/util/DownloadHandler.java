/*
 * Turns the codes sent by AdressDownLoad into actions. Code 2 unzips the finished download into
 * the app data's databases directory. Codes 3, 4 and 5 show a failure toast and notify the owner's
 * listener, and code 5 also runs the task's cancel callback. Other codes, including progress code
 * 1, are ignored.
 */
package com.bramero.vwechat.util;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.bramero.vwechat.R;

class DownloadHandler extends Handler {
	AdressDownLoad owner;

	DownloadHandler(AdressDownLoad owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 2:
			String path = owner.context.getApplicationInfo().dataDir;
			String dirName = "databases";
			String returnPath = path + "/" + dirName;
			owner.unzipWithRetry(path, dirName, returnPath, 0);
			break;
		case 3:
			Toast.makeText(owner.context, R.string.download_failed, Toast.LENGTH_SHORT).show();
			owner.listener.onFailure();
			break;
		case 4:
			Toast.makeText(owner.context, R.string.download_failed_check_network, Toast.LENGTH_SHORT).show();
			owner.listener.onFailure();
			break;
		case 5:
			Toast.makeText(owner.context, R.string.attachment_not_exist, Toast.LENGTH_SHORT).show();
			owner.downloadTask.onCancelled();
			owner.listener.onFailure();
			break;
		}
	}
}
