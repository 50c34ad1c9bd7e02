/*
 * Broadcast receiver fired by the alarm that RegularlyLoopService arms. Each delivery does nothing
 * of its own and hands control to loopUpdate on the shared StepCounterModel instance.
 */
package com.bramero.migushanpao.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bramero.migushanpao.model.StepCounterModel;

public class UploadStepReceive extends BroadcastReceiver {

    public UploadStepReceive() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //上传一次步数，并更新下次步数上传的时间
        StepCounterModel.getInstance().loopUpdate();
    }
}
