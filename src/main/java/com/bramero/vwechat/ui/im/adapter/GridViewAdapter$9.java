package com.bramero.vwechat.ui.im.adapter;

import android.content.Context;
import android.os.Message;

import com.bramero.vwechat.util.VoipUseUtil;

/**
 * Same polling as startMeetingLogin: a 500 ms sleep and an 8000 ms cap. Success reports what 3 (a
 * meeting with the member looked up by groupId) and timeout reports what 4 (network error toast).
 */
class GridViewAdapter$9 implements Runnable {
    Context context;
    GridViewAdapter adapter;

    @Override
    public void run() {
        long time1 = System.currentTimeMillis();
        while (System.currentTimeMillis() - time1 < 8000) {
            if (VoipUseUtil.isVoipEnabled()) {
                break;
            } else {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // An interrupt is only logged, and the loop continues until the time cap is
                    // reached.
                    e.printStackTrace();
                }
            }
        }

        if (adapter.loadingDialog != null && adapter.loadingDialog.isShowing()) {
            adapter.loadingDialog.dismiss();
        }

        if (VoipUseUtil.isVoipEnabled()) {
            Message msg = new Message();
            msg.obj = context;
            msg.what = 3;
            adapter.handler.sendMessage(msg);
        } else {
            Message msg = new Message();
            msg.obj = context;
            msg.what = 4;
            adapter.handler.sendMessage(msg);
        }
    }
}
