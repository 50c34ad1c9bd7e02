/*
 * Shows the user's steps, calories and distance either for today or for one day of a week history.
 * The profile, wrapped in DefaultPersonInfo, supplies the target and the body values for the
 * MotionKit conversions. start registers for live counts through onStepChange, and stop
 * unregisters. The history arrives in onSuccess; dayIndex picks the day, the last entry is today
 * and follows the live count, and -1 means there is no history. previousDay and afterDay move the
 * index, and loadDayStep redraws the day and toggles the arrows.
 */
package com.bramero.vwechat.migushanpao.presenter.impl;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalletix.motionkit.MotionKit;
import com.dalletix.motionkit.StepCallBack;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.createcompany.model.IBusinessListener;
import com.bramero.vwechat.migushanpao.bean.DefaultPersonInfo;
import com.bramero.migushanpao.bean.StepDayInfo;
import com.bramero.migushanpao.bean.StepPersonInfo;
import com.bramero.vwechat.migushanpao.model.StepCounterModel;
import com.bramero.vwechat.migushanpao.presenter.IStepSelfPresenter;
import com.bramero.vwechat.migushanpao.view.IStepSelfView;

import java.util.List;

/**
 * 模块名：本地计步器步数Presenter
 **/

public class StepSelfPresenter implements IStepSelfPresenter, StepCallBack, IBusinessListener {
    private IStepSelfView view;
    private Activity activity;
    /**
     * Set by refreshTarget; setStep reads it, and any exception there is caught and printed.
     */
    private StepPersonInfo personInfo;

    /**
     * -1 before the history loads or after it fails; otherwise an index into dayInfos, where the
     * last index is today.
     */
    private int dayIndex = -1;
    private List<StepDayInfo> dayInfos;

    public StepSelfPresenter(Activity activity, IStepSelfView view) {
        this.activity = activity;
        this.view = view;

        init();
    }

    private void init() {
        // refreshTarget runs first so that personInfo exists before setStep uses it.
        refreshTarget();
        view.setDate("今天");
        setStep(StepCounterModel.getInstance().getStep());
        // Asynchronous; the reply comes to this presenter's onSuccess or onFailed.
        StepCounterModel.getInstance().getWeekStep(this);
    }

    private void setStep(long step) {
        try {
            view.setStep((int) step);

            // sex == 1 is passed to MotionKit as its boolean flag. Distance is scaled by 0.001, so
            // 2500 becomes 2.5.
            view.setCarol(MotionKit.stepToCalorie(personInfo.getWeight(), personInfo.getHeight(), step, personInfo.getSex() == 1));
            view.setMileage(0.001 * MotionKit.stepToDistances(personInfo.getHeight(), step, personInfo.getSex() == 1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadDayStep() {
        // Without history both arrows are hidden and the figures already shown stay.
        if (dayIndex < 0) {
            view.hideAfter();
            view.hidePrevious();
        } else {
            if (dayInfos != null && dayIndex < dayInfos.size()) {
                StepDayInfo dayInfo = dayInfos.get(dayIndex);
                // Today is recomputed from the live count and the profile. Past days use the
                // server's stored mileage and carol, each scaled by 0.001.
                if (dayIndex == dayInfos.size() - 1) {
                    setStep(dayInfo.getStepgauge());
                } else {
                    view.setStep(dayInfo.getStepgauge());
                    view.setMileage(dayInfo.getMileage() * 0.001);
                    view.setCarol(dayInfo.getCarol() * 0.001);
                }
                view.setDate(dayInfo.getMonthDay());
            }
            // For example, with 7 entries at index 6, previous is shown and after is hidden.
            if (dayIndex == 0) {
                view.hidePrevious();
            } else {
                view.showPrevious();
            }
            if (dayIndex == dayInfos.size() - 1) {
                view.hideAfter();
            } else {
                view.showAfter();
            }
        }
    }

    @Override
    public void previousDay() {
        // No bounds check here; the index stays in range only because the view hides the arrows at
        // either end.
        --dayIndex;
        loadDayStep();
    }

    @Override
    public void afterDay() {
        ++dayIndex;
        loadDayStep();
    }

    @Override
    public void stop() {
        StepCounterModel.getInstance().unregisterCallback(this);
    }

    @Override
    public void start() {
        try {
            // The profile is read again on each start, so changes saved elsewhere show up on
            // return.
            refreshTarget();
            StepCounterModel.getInstance().registerCallback(StepSelfPresenter.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refreshTarget() {
        try {
            personInfo = StepCounterModel.getInstance().getPersonInfo();
            personInfo = new DefaultPersonInfo(personInfo);

            view.setTarge((int) personInfo.getTargetSteps());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Redraws the current count with the new profile values.
        onStepChange(StepCounterModel.getInstance().getStep());
    }

    @Override
    public void onStepChange(long step) {
        try {
            // The live count is drawn only when today is shown or when there is no history.
            if (dayIndex == -1 || (dayInfos != null && dayIndex == dayInfos.size() - 1)) {
                setStep(step);
            }
            if (dayInfos != null) {
                // Keeps today's history entry equal to the live count.
                dayInfos.get(dayInfos.size() - 1).setStepgauge((int) step);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(JSONObject body) {
        if (body != null) {
            try {
                final int target = body.getInteger("targetSteps");
                // A target of 0 leaves the locally set target shown.
                if (target != 0) {
                    // Changes to the view from this callback are posted to the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.setTarge(target);
                        }
                    });
                }
                dayInfos = JSON.parseArray(body.getString("list"), StepDayInfo.class);

                StepDayInfo today = dayInfos.get(dayInfos.size() - 1);

                // Saves the larger count. For example, if the saved service step is 3000 and the
                // server says 4200, then 4200 is saved; today's entry is then replaced by the
                // model's getStep().
                if (StepCounterModel.getInstance().getServiceStep() < today.getStepgauge()) {
                    StepCounterModel.getInstance().saveServiceStep(today.getStepgauge());
                }
                today.setStepgauge((int) StepCounterModel.getInstance().getStep());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (dayInfos != null) {
            // Set one past the end so that previousDay brings it back to size - 1, which is today,
            // and draws it.
            dayIndex = dayInfos.size();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.setWeekData(dayInfos);
                    previousDay();
                }
            });

        } else {
            // With no list, the index goes back to -1 and loadDayStep hides both arrows.
            dayIndex = -1;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadDayStep();
                }
            });
        }
    }

    @Override
    public void onFailed(HttpResponse response) {
        dayIndex = -1;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadDayStep();
            }
        });
    }


}
