/*
 * Checks a picked file's length from the bundle: over 5*1024*1024 bytes or exactly 0 bytes shows a
 * toast, otherwise the path becomes the activity's attachment and the text after the last '/' is
 * shown.
 */
package com.bramero.vwechat.ui.im.work;

import android.os.Bundle;
import android.widget.Toast;

import com.bramero.vwechat.ui.im.file.CallbackBundle;

class NewCreateTaskActivity$8 implements CallbackBundle {
	NewCreateTaskActivity activity;

	@Override
	public void callback(Bundle bType) {
		if (5 * 1024 * 1024 < bType.getLong("length")) {
			Toast.makeText(activity, "附件不能大于5M,请重新选择", Toast.LENGTH_LONG)
					.show();
		} else if (0 == bType.getLong("length")) {
			Toast.makeText(activity, "不能上传空文件，请重新选择", Toast.LENGTH_LONG)
					.show();
		} else {
			String path = bType.getString("path");
			activity.attachmentPath = path;
			activity.fujianText.setText(path.subSequence(path.lastIndexOf("/") + 1, path.length()));
		}
	}
}
