/*
 * Backs the update settings screen. It shows the stored background-update switch, saves changes to
 * it, and on close sends a local broadcast and finishes the Activity.
 */
package com.bramero.vwechat.addressbook.presenter;

import android.app.Activity;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.addressbook.model.UpdateBackgroundModel;
import com.bramero.vwechat.addressbook.task.UpdateBackGroundService;
import com.bramero.vwechat.addressbook.view.IUpdateSettingView;
import com.bramero.vwechat.netty.util.LogFileUtil;

public class UpdateSettingPresenter implements IUpdateSettingPresenter {

    private final Activity activity;

    public UpdateSettingPresenter(Activity activity, IUpdateSettingView view) {
        this.activity = activity;
        // The switch starts from the stored flag, which defaults to true.
        view.setSilentUpdate(UpdateBackgroundModel.getInstance().isBackgroundUpdateEnabled());
    }

    @Override
    public void onBackgroundChanged(boolean isChecked) {
        UpdateBackgroundModel.getInstance().setBackgroundUpdateEnabled(isChecked);
        // A service starts only when the switch is turned on and the pending count is within the
        // silent limit.
        if (UpdateBackgroundModel.getInstance().canSilentUpdate() && isChecked) {
            LogFileUtil.getInstance().writeRedPointLog("通讯录下方小红点 启动静默更新service from UpdateSettingPresenter");
            UpdateBackGroundService.start(VWeChatApplication.getApplication());
        }
    }

    @Override
    public void close() {
        // Sends a local broadcast of type 20 on the V1 action, then gives result code 2 to the
        // calling Activity.
        Intent intent = new Intent("com.bramero.vwechat.V1");
        intent.putExtra("type", 259);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        activity.setResult(2);
        activity.finish();

    }
}
