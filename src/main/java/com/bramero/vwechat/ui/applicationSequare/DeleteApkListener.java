/*
 * Dialog button handler that deletes the apkName + ".apk" file from the ApplicationSquare folder
 * when it exists, then always shows a success toast.
 */
package com.bramero.vwechat.ui.applicationSequare;

import android.content.DialogInterface;
import android.widget.Toast;

import com.bramero.vwechat.Constant;

import java.io.File;

/**
 * owner and apkName must be set before a click; owner serves as the toast context.
 */
class DeleteApkListener implements DialogInterface.OnClickListener {
    ApplicationSquareActivity owner;
    String apkName;


    @Override
    public void onClick(DialogInterface dialog, int which) {
        File file = new File(Constant.myApplicationPath + "ApplicationSquare" + File.separator + apkName + ".apk");

        if (file.exists()) {
            file.delete();
        }
        Toast.makeText(owner, "删除成功", Toast.LENGTH_SHORT).show();
    }

}
