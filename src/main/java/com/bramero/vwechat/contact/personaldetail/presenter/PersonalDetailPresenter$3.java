package com.bramero.vwechat.contact.personaldetail.presenter;

import android.content.Context;
import android.os.Message;

import com.bramero.vwechat.util.VoipUseUtil;

class PersonalDetailPresenter$3 implements Runnable {
    Context context;
    PersonalDetailPresenter presenter;

    @Override
    public void run() {
        long startTime = System.currentTimeMillis();
        // This loop polls every 500 ms for up to 8 seconds, or until VOIP is enabled. It blocks
        // its thread while waiting, so it must not run on the main thread.
        while (System.currentTimeMillis() - startTime < 1000 * 8 && !VoipUseUtil.isVoipEnabled()) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (presenter.loadingDialog != null && presenter.loadingDialog.isShowing()) {
            presenter.loadingDialog.dismiss();
        }
        // VOIP is checked again after the wait. A success posts code 1 to start the meeting, and a
        // timeout posts code 2 for the failure toast.
        if (VoipUseUtil.isVoipEnabled()) {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = context;
            presenter.handler.sendMessage(msg);
        } else {
            Message msg = new Message();
            msg.what = 2;
            msg.obj = context;
            presenter.handler.sendMessage(msg);
        }
    }
}
