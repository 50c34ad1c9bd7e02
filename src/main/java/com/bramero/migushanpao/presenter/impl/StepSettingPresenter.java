/*
 * Backs the step settings screen: the switch starts out matching the model's counting flag, a
 * toggle turns counting on or off in the model, and editing opens the personal-info screen.
 */
package com.bramero.migushanpao.presenter.impl;

import android.app.Activity;

import com.bramero.migushanpao.model.StepCounterModel;
import com.bramero.migushanpao.presenter.IStepSettingPresenter;
import com.bramero.migushanpao.view.IStepSettingView;
import com.bramero.migushanpao.view.impl.StepPersonInfoActivity;

public class StepSettingPresenter implements IStepSettingPresenter {

    private Activity activity;

    public StepSettingPresenter(Activity activity, IStepSettingView view) {
        this.activity = activity;
        view.checkedSwitch(StepCounterModel.getInstance().getStepSwitch());
    }

    @Override
    public void checkedSwich(boolean check) {
        // XOR passes only when the requested value differs from the current one, so repeating the
        // same value makes no call.
        if (StepCounterModel.getInstance().getStepSwitch() ^ check) {
            if (check)
                StepCounterModel.getInstance().enableCount();
            else
                StepCounterModel.getInstance().disableCount();
        }
    }

    @Override
    public void editPersonInfo() {
        StepPersonInfoActivity.start(activity);
    }
}
