/*
 * View contract for a step display: it shows or hides previous and after controls and takes a date
 * string, mileage, carol, step count, targe and week data.
 */
package com.bramero.migushanpao.view;

import com.bramero.migushanpao.bean.StepDayInfo;

import java.util.List;

public interface IStepSelfView {
    void showPrevious();

    void showAfter();

    void hidePrevious();

    void hideAfter();

    void setDate(String data);

    void setMileage(double mileage);

    void setCarol(double carol);

    void setStep(int step);

    void setTarge(int targe);

    void setWeekData(List<StepDayInfo> stepDayInfos);
}
