package com.bramero.vwechat.contact.personaldetail.presenter;

import android.content.Context;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.im.work.LoadingDialog;

class PersonalDetailPresenter$2 implements Runnable {
    Context context;
    PersonalDetailPresenter presenter;

    @Override
    public void run() {
        // The dialog is not cancelable, so the user waits through the conference login. The
        // polling task closes it.
        presenter.loadingDialog = new LoadingDialog(context, R.style.dialogNeed, "电话会议正在登录中...");
        presenter.loadingDialog.setCancelable(false);
        presenter.loadingDialog.show();
    }
}
