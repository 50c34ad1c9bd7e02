/*
 * Runs on the thread a download posts status codes to, switching on msg.what: code 2 copies a
 * databases folder under the app's data directory, and codes 3, 4 and 5 show a failure toast and
 * dismiss the dialog.
 */
package com.bramero.vwechat.util;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class AdressDownLoad$1 extends Handler {
    AdressDownLoad downLoad;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                int arg1 = msg.arg1;
                break;
            }
            case 2:
                String path = downLoad.context.getApplicationInfo().dataDir;
                downLoad.copyDatabase(path, "databases", path + "/databases", 0);
                break;
            case 3:
                Toast.makeText(downLoad.context, "下载失败", Toast.LENGTH_SHORT).show();
                downLoad.dialog.dismiss();
                break;
            case 4:
                Toast.makeText(downLoad.context, "下载失败,请检查网络", Toast.LENGTH_SHORT).show();
                downLoad.dialog.dismiss();
                break;
            // A missing attachment also tells the callback the operation was cancelled, which
            // codes 3 and 4 do not.
            case 5:
                Toast.makeText(downLoad.context, "附件不存在", Toast.LENGTH_SHORT).show();
                downLoad.callback.onCancelled();
                downLoad.dialog.dismiss();
                break;
        }
    }
}
