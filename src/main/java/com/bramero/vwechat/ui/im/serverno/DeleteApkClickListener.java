/*
 * Deletes the named APK from the CorpApp folder under the app path when the dialog button is
 * pressed, then shows a success toast.
 */
package com.bramero.vwechat.ui.im.serverno;

import android.content.DialogInterface;
import android.widget.Toast;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;

import java.io.File;

class DeleteApkClickListener implements DialogInterface.OnClickListener {

    /**
     * The creator must set fileName (without extension) and activity before the dialog is shown.
     */
    String fileName;
    EnterpriseAppActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {

        File apk = new File(Constant.myApplicationPath + "CorpApp" + File.separator + fileName + ".apk");
        if (apk.exists()) {
            apk.delete();
        }
        // The toast shows whether or not a file was there to delete.
        Toast.makeText(activity, R.string.delete_success, Toast.LENGTH_SHORT).show();
    }
}
