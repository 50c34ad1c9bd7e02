/*
 * Turns the download task's message codes into UI changes on the handler's looper thread. Code 1
 * carries the cumulative byte count under "size" and refreshes the bar, the title and the percent
 * label; 2 dismisses the dialog; 3, 4 and 5 show a failure toast and raise the task's cancelled
 * flag so the copy loop stops.
 */
package com.bramero.vwechat.util;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.bramero.vwechat.R;

class DownloadProgressHandler extends Handler {
    DownloadDialog dialog;

    DownloadProgressHandler(DownloadDialog dialog) {
        this.dialog = dialog;
    }

    public void handleMessage(Message msg) {
        switch(msg.what){
            // progress update
            case 1:
                // Example: progress 51200 of max 204800 gives a title ending "50k/200k" and a
                // status of (51200 / 204800) * 100 = 25, shown as "25%"; the k values are
                // truncated by integer division.
                int size = msg.getData().getInt("size");
                dialog.progressBar.setProgress(size);
                dialog.dialogTitleView.setText(dialog.context.getString(R.string.downloading_text) + dialog.progressBar.getProgress()/1024 + "k" +
                        "/" + dialog.progressBar.getMax()/1024 +"k");
                dialog.dialogStatusView.setText(
                        (int) (((float)dialog.progressBar.getProgress()/dialog.progressBar.getMax())*100) + "%");
                // The completion toast comes from reaching the maximum, separately from code 2,
                // which only closes the dialog.
                if (dialog.progressBar.getProgress() == dialog.progressBar.getMax()) {
                    Toast.makeText(dialog.context, R.string.download_complete, Toast.LENGTH_SHORT).show();
                }
                break;
            // download finished
            case 2:
                dialog.dismiss();
                break;
            // general failure
            case 3:
                Toast.makeText(dialog.context, R.string.download_failed, Toast.LENGTH_SHORT).show();
                dialog.downloadTask.onCancelled();
                break;
            // connection failure
            case 4:
                Toast.makeText(dialog.context, R.string.download_failed_check_network, Toast.LENGTH_SHORT).show();
                dialog.downloadTask.onCancelled();
                break;
            // remote file not found
            case 5:
                Toast.makeText(dialog.context, "附件不存在,请更新文件夹",Toast.LENGTH_SHORT).show();
                dialog.downloadTask.onCancelled();
        }

    }
}
