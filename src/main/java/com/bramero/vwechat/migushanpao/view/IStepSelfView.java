/*
 * Contract for a personal step screen that shows one date with previous and after navigation
 * toggles, calories, steps, target, mileage and a list of daily entries.
 */
package com.bramero.vwechat.migushanpao.view;

import com.bramero.migushanpao.bean.StepDayInfo;

import java.util.List;

public interface IStepSelfView {
    void setDate(String date);
    void hidePrevious();
    void showPrevious();
    void hideAfter();
    void showAfter();
    void setCarol(double carol);
    void setStep(int step);
    void setTarge(int tage);
    void setMileage(double Milieage);
    void setWeekData(List<StepDayInfo> days);

}
