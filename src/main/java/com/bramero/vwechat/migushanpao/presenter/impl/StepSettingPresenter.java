/*
 * Shows the stored step-count switch in the view when built. It turns counting on or off through
 * StepCounterModel when the user changes the switch, and opens StepPersonInfoActivity to edit
 * personal info.
 */
package com.bramero.vwechat.migushanpao.presenter.impl;

import android.app.Activity;

import com.bramero.vwechat.migushanpao.model.StepCounterModel;
import com.bramero.vwechat.migushanpao.presenter.IStepSettingPresenter;
import com.bramero.vwechat.migushanpao.view.IStepSettingView;
import com.bramero.vwechat.migushanpao.view.impl.StepPersonInfoActivity;

/**
 * 模块名：计步器设置Presenter
 **/

public class StepSettingPresenter implements IStepSettingPresenter {
    private Activity activity;

    public StepSettingPresenter(Activity activity, IStepSettingView view) {
        this.activity = activity;

        view.checkedSwitch(StepCounterModel.getInstance().getStepSwitch());
    }

    @Override
    public void checkedSwich(boolean checked) {
        // XOR is true only when the requested state differs from the stored one. For example,
        // stored true and checked true does nothing, so repeated events do not enable or disable
        // counting again.
        if (StepCounterModel.getInstance().getStepSwitch() ^ checked) {
            if (checked) {
                StepCounterModel.getInstance().enableCount();
            } else {
                StepCounterModel.getInstance().disableCount();
            }
        }
    }

    @Override
    public void editPersonInfo() {
        StepPersonInfoActivity.start(activity);
    }
}
