/*
 * Drives the main step screen, which switches between a personal frame and a ranking frame.
 * Construction shows the personal frame, which uploads any likes queued in StepRankBeanManage, and
 * then runs the help handler for the step-counter help layout. The like upload takes the queued
 * beans, empties the queue, and sends them as a JSON array through the step model. The queue is
 * emptied again on either reply and at the end of the method.
 */
package com.bramero.migushanpao.presenter.impl;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.bramero.migushanpao.R;
import com.bramero.migushanpao.bean.StepLikeSendBean;
import com.bramero.migushanpao.model.StepCounterModel;
import com.bramero.migushanpao.model.StepRankBeanManage;
import com.bramero.migushanpao.network.listener.IRequestListener;
import com.bramero.migushanpao.presenter.IStepPresenter;
import com.bramero.migushanpao.utils.HelpHandler;
import com.bramero.migushanpao.utils.StringUtil;
import com.bramero.migushanpao.view.IStepView;
import com.bramero.migushanpao.view.impl.StepSettingActivity;

import java.util.List;

public class StepPresenter implements IStepPresenter {

    private Activity activity;
    private IStepView view;

    public StepPresenter(Activity activity, IStepView view) {
        this.activity = activity;
        this.view = view;
        frameChanged(false);
        new HelpHandler("TYPE_STEP_COUNTER_HELP", R.layout.step_help_1, activity).handleRequest();

    }

    @Override
    public void frameChanged(boolean type) {
        if (type) {
            view.showRankingFrame();
        } else {
            view.showSelfFrame();
            // Only switching to the personal frame triggers the like upload; showing the ranking
            // frame does not.
            upLoadLikeDate();
        }
    }

    @Override
    public void openHelp() {
        // This uses the same help key and layout as the constructor, but chains unRead() before
        // handleRequest().
        new HelpHandler("TYPE_STEP_COUNTER_HELP", R.layout.step_help_1, activity).unRead().handleRequest();
    }

    @Override
    public void openMore() {
        StepSettingActivity.start(activity);
    }

    @Override
    public void upLoadLikeDate() {
        List<StepLikeSendBean> likeSendBeens = StepRankBeanManage.getInstance().getAllStepbean();
        StepRankBeanManage.getInstance().removeAllStepbean();
        String like = JSON.toJSONString(likeSendBeens);
        if (!StringUtil.isEmpty(like)) {
            StepCounterModel.getInstance().setLikeUpload(like, new IRequestListener() {

                @Override
                public void onSuccess(Object result) {
                    StepRankBeanManage.getInstance().removeAllStepbean();
                }

                @Override
                public void onFailed(Object o) {
                    StepRankBeanManage.getInstance().removeAllStepbean();
                }
            });
        }
        StepRankBeanManage.getInstance().removeAllStepbean();
    }
}
