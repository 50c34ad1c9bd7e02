package com.bramero.vwechat.ui.main;

import android.content.DialogInterface;
import android.os.Build;

import com.bramero.vwechat.ui.im.webUtils.WebLibraryInit;
import com.rennodor.component.alertwindow.view.FloatWindowManager;

class HomeTabHostAcitivity$8 implements DialogInterface.OnClickListener {
    HomeTabHostAcitivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismisses first, then asks for the overlay permission. Only on Android 8.0+ HUAWEI
        // devices does the notification dialog follow.
        dialog.dismiss();
        FloatWindowManager.getInstance().applyPermissionNoDialog(activity);
        if (Build.VERSION.SDK_INT >= 26 && WebLibraryInit.getMobileType().equals("HUAWEI")) {
            activity.showNewMsgNotificationDialog();
        }
    }
}
