/*
 * Broadcast receiver that makes the shared StepCounterModel instance run loopUpdate on each
 * broadcast it gets, ignoring the intent's contents.
 */
package com.bramero.vwechat.migushanpao.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bramero.vwechat.migushanpao.model.StepCounterModel;

public class UploadStepReceive extends BroadcastReceiver {
    public UploadStepReceive() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        StepCounterModel.getInstance().loopUpdate();
    }
}
