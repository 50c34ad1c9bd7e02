/*
 * Coordinates the step counter screen. It switches between the own-steps frame and the ranking
 * frame, shows a help layout under the key TYPE_STEP_COUNTER_HELP when built and again on request,
 * and opens StepSettingActivity from openMore.
 */
package com.bramero.vwechat.migushanpao.presenter.impl;

import android.app.Activity;

import com.bramero.vwechat.R;
import com.bramero.vwechat.managecompany.utils.HelpHandler;
import com.bramero.vwechat.migushanpao.presenter.IStepPresenter;
import com.bramero.vwechat.migushanpao.view.IStepView;
import com.bramero.vwechat.migushanpao.view.impl.StepSettingActivity;

/**
 * 模块名：计步器Presenter
 **/

public class StepPresenter implements IStepPresenter {
    private IStepView view;
    private Activity activity;

    public StepPresenter(Activity activity, IStepView view) {
        this.activity = activity;
        this.view = view;
        // The screen always opens on the own-steps frame.
        frameChanged(false);

        new HelpHandler("TYPE_STEP_COUNTER_HELP", R.layout.step_help_1, activity).showHelp();
    }

    @Override
    public void frameChanged(boolean lookRanking) {
        if (lookRanking) {
            view.showRankingFrame();
        } else {
            view.showSelfFrame();
        }
    }

    @Override
    public void openHelp() {
        // Differs from the constructor's help call only by calling unRead() before showHelp().
        new HelpHandler("TYPE_STEP_COUNTER_HELP", R.layout.step_help_1, activity).unRead().showHelp();
    }

    @Override
    public void openMore() {
        StepSettingActivity.start(activity);
    }
}
