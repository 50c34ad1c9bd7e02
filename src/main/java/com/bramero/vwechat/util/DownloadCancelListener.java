/*
 * Click handler that marks the dialog's download task cancelled, then cancels and dismisses the
 * dialog.
 */
package com.bramero.vwechat.util;

import android.view.View;

class DownloadCancelListener implements View.OnClickListener {
    DownloadDialog dialog;
    @Override
    public void onClick(View v) {
        dialog.downloadTask.onCancelled();
        dialog.cancel();
        dialog.dismiss();
    }
}
