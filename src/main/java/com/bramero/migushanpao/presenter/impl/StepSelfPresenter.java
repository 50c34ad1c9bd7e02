/*
 * Shows the user's steps, calories and distance for today and for each day of a week history, and
 * lets the user step back and forth through those days. On creation it loads the stored profile
 * and target, shows the live step count, and requests the week from the step model, with itself as
 * the listener. Between start and stop it also receives live counts as a StepCallback. Those
 * counts refresh the display only while today is shown, and are always written into the history's
 * last day. dayIndex selects the shown day.
 */
package com.bramero.migushanpao.presenter.impl;

import android.app.Activity;

import cn.zendarel.shanpao.pedometerlib.callback.StepCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.migushanpao.StepUtil;
import com.bramero.migushanpao.bean.DefaultPersonInfo;
import com.bramero.migushanpao.bean.StepDayInfo;
import com.bramero.migushanpao.bean.StepPersonInfo;
import com.bramero.migushanpao.model.StepCounterModel;
import com.bramero.migushanpao.network.listener.IRequestListener;
import com.bramero.migushanpao.presenter.IStepSelfPresenter;
import com.bramero.migushanpao.view.IStepSelfView;

import java.util.List;

public class StepSelfPresenter implements StepCallback, IRequestListener, IStepSelfPresenter {
    private Activity activity;
    private IStepSelfView view;
    /**
     * Set by refreshTarget; setStep reads weight, height and sex from it.
     */
    private StepPersonInfo personInfo;
    /**
     * Index into dayInfos of the shown day, and -1 until the week loads or after it fails.
     */
    private int dayIndex = -1;
    /**
     * Week history with today as its last entry; it stays null until a reply parses.
     */
    private List<StepDayInfo> dayInfos;

    public StepSelfPresenter(Activity activity, IStepSelfView view) {
        this.activity = activity;
        this.view = view;
        init();
    }

    private void init() {
        refreshTarget();
        view.setDate("今天");
        setStep(StepCounterModel.getInstance().getStep());
        // The week request comes last, after today is filled in, so today still shows even if the
        // request fails.
        StepCounterModel.getInstance().getWeekStep(this);
    }

    private void setStep(long step) {
        try {
            view.setStep((int) step);
            // Calories and distance are computed live from the profile, with sex 1 passed as true.
            // A null profile after a failed refreshTarget throws here and is caught.
            view.setCarol(StepUtil.stepToCalorie(personInfo.getWeight(), personInfo.getHeight(), step, personInfo.getSex() == 1));
            view.setMileage(StepUtil.stepToDistances(personInfo.getHeight(), step, personInfo.getSex() == 1) * 0.001);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadDayStep() {
        // Without history both arrows are hidden and the numbers already shown stay as they are.
        if (dayIndex < 0) {
            view.hideAfter();
            view.hidePrevious();
        } else {
            if (dayInfos != null && dayIndex < dayInfos.size()) {
                StepDayInfo dayInfo = dayInfos.get(dayIndex);
                // The last entry is today, recomputed live from the profile. Earlier days use
                // their stored mileage and calories, both scaled by 0.001.
                if (dayIndex == dayInfos.size() - 1) {
                    setStep(dayInfo.getStepgauge());
                } else {
                    view.setStep(dayInfo.getStepgauge());
                    view.setMileage(dayInfo.getMileage() * 0.001);
                    view.setCarol(dayInfo.getCarol() * 0.001);
                }
                view.setDate(dayInfo.getMonthDay());
            }


            // The previous arrow is hidden on the first day and the next arrow on today. For
            // example, with 7 days and dayIndex 6, only the previous arrow shows.
            if (dayInfos == null || dayIndex == 0) {
                view.hidePrevious();
            } else {
                view.showPrevious();
            }

            if (dayInfos == null || dayIndex == dayInfos.size() - 1){
                view.hideAfter();
            }else {
                view.showAfter();
            }
        }

    }


    @Override
    public void previousDay() {
        // Bounds are not checked here. An index past the end leaves the shown numbers unchanged in
        // loadDayStep, and -1 hides both arrows.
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
            refreshTarget();
            // Live counts arrive only between start and stop; the target is refreshed first so
            // that a changed profile is applied.
            StepCounterModel.getInstance().registerCallback(this);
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
        // This runs outside the try, so the step display is refreshed even if the target could not
        // be set.
        onStepChange(StepCounterModel.getInstance().getStep());
    }

    @Override
    public void onStepChange(final long step) {
        // An upload's answer calls this from its request thread, so view calls are posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A live count is shown only for today, which means either no history yet (-1)
                    // or the last day selected.
                    if (dayIndex == -1 || (dayInfos != null && dayIndex == dayInfos.size() - 1)) {
                        setStep(step);
                    }
                    if (dayInfos != null) {
                        // The today entry is kept current so that going back to it later shows the
                        // latest count; an empty list throws here and is caught.
                        StepDayInfo todayInfo = dayInfos.get(dayInfos.size() - 1);
                        todayInfo.setStepgauge((int) step);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onSuccess(Object o) {
        JSONObject js = (JSONObject) o;
        if (js != null) {

            try {
                // If targetSteps is missing, getInteger returns null and unboxing it throws, which
                // also skips the list parse. A target of 0 is ignored.
                final int target = js.getInteger("targetSteps");
                if(target != 0){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.setTarge(target);
                        }
                    });
                    if(personInfo!=null) {
                        personInfo.setTargetSteps(target);
                        StepCounterModel.getInstance().setPersonInfo(JSONObject.toJSONString(personInfo));
                    }
                }
                dayInfos = JSON.parseArray(js.getString("list"), StepDayInfo.class);
                StepDayInfo todayInfo = dayInfos.get(dayInfos.size() - 1);
                // The stored server step value only rises. For example, with 3000 stored and 4500
                // reported for today, 4500 is saved.
                if (StepCounterModel.getInstance().getServiceStep() < todayInfo.getStepgauge())
                    StepCounterModel.getInstance().saveServiceStep(todayInfo.getStepgauge());
                // Today's entry then shows the local live count instead of the server count.
                todayInfo.setStepgauge((int) StepCounterModel.getInstance().getStep());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (dayInfos != null) {
            // dayIndex is set one past the end, and previousDay on the UI thread moves it onto
            // today and shows it; for example, 7 days gives 7, then 6.
            dayIndex = dayInfos.size();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.setWeekData(dayInfos);
                    previousDay();
                }
            });
        } else {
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
    public void onFailed(Object o) {
        // A failed week request leaves today as init set it, with both arrows hidden.
        dayIndex = -1;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadDayStep();
            }
        });
    }

}
