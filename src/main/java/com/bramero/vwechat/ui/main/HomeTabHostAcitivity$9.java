package com.bramero.vwechat.ui.main;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;

import com.bramero.vwechat.ui.im.webUtils.WebLibraryInit;

class HomeTabHostAcitivity$9 implements DialogInterface.OnClickListener {
    SharedPreferences prefs;
    String key;
    HomeTabHostAcitivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Stores true under key before the follow-up. The HUAWEI, API 26+ check matches the other
        // button's.
        prefs.edit().putBoolean(key, true).apply();
        if (Build.VERSION.SDK_INT >= 26 && WebLibraryInit.getMobileType().equals("HUAWEI")) {
            activity.showNewMsgNotificationDialog();
        }
    }
}
