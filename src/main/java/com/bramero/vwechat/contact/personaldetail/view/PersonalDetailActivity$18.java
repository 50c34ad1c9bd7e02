package com.bramero.vwechat.contact.personaldetail.view;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.im.work.LoadingDialog;

/**
 * Builds and shows a non-cancelable logging-in dialog. The activity must be set before run().
 */
class PersonalDetailActivity$18 implements Runnable {
    PersonalDetailActivity activity;
    @Override
    public void run() {
        activity.progressDialog = new LoadingDialog(activity, R.style.dialogNeed,
                activity.loggingInText);
        activity.progressDialog.setCancelable(false);
        activity.progressDialog.show();
    }
}
