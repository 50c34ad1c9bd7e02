package com.bramero.vwechat.ui.im.adapter;

import android.content.Context;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.im.work.LoadingDialog;

/**
 * Same dialog setup as in startMeetingLogin, so it must run on the UI thread. The dialog cannot be
 * cancelled, so it stays until the polling thread dismisses it.
 */
class GridViewAdapter$8 implements Runnable {
    Context context;
    GridViewAdapter adapter;

    @Override
    public void run() {
        adapter.loadingDialog = new LoadingDialog(context, R.style.dialogNeed,
                context.getString(R.string.phone_meeting_login_in_progress));
        adapter.loadingDialog.setCancelable(false);
        adapter.loadingDialog.show();
    }
}
