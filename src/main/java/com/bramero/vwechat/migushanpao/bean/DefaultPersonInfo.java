/*
 * Builds a StepPersonInfo with fallback values for the step and calorie formulas. Defaults are
 * chosen by sex, and any nonzero height, weight or target from the given info then overrides them.
 * A null info yields the sex-1 defaults.
 */
package com.bramero.vwechat.migushanpao.bean;

import com.bramero.migushanpao.bean.StepPersonInfo;

public class DefaultPersonInfo extends StepPersonInfo{

    private static final int DEFAULT_MAN_HEIGHT = 170;
    private static final double DEFAULT_MAN_WEIGHT = 67.7;
    private static final int DEFAULT_WOMAN_HEIGHT = 170;
    private static final double DEFAULT_WOMAN_WEIGHT = 49.6;

    public DefaultPersonInfo(StepPersonInfo info) {
        // Without stored info the person is treated as sex 1.
        if (info == null) {
            defaultSex(1);
        } else {
            defaultSex(info.getSex());
            // Zero means "not set" here, so a stored weight of 0 for a sex-2 person keeps 49.6.
            if (info.getHeight() != 0) {
                setHeight(info.getHeight());
            }
            if (info.getWeight() != 0) {
                setWeight(info.getWeight());
            }
            if (info.getTargetSteps() != 0) {
                setTargetSteps(info.getTargetSteps());
            }
        }
    }

    private void defaultSex(int sex) {
        // Every sex value other than 1, including 0, takes the woman defaults.
        final boolean isMan = sex == 1;
        setSex(sex);
        setHeight(isMan ? DEFAULT_MAN_HEIGHT : DEFAULT_WOMAN_HEIGHT);
        setWeight(isMan ? DEFAULT_MAN_WEIGHT : DEFAULT_WOMAN_WEIGHT);
        setTargetSteps(8000L);
    }
}
