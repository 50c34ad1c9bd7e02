/*
 * Person profile that starts from sex-based defaults and then overlays any non-zero height, weight
 * or target steps from a given profile.
 */
package com.bramero.migushanpao.bean;

/**
 * app内默认个人信息
 */
public class DefaultPersonInfo extends StepPersonInfo {

    /** 默认女士身高体重*/
    private static final int DEFAULT_WOMAN_HEIGHT = 170;
    private static final double DEFAULT_WOMAN_WEIGHT = 49.6;//kg
    /** 默认男士身高体重*/
    private static final int DEFAULT_MAN_HEIGHT = 170;
    private static final double DEFAULT_MAN_WEIGHT = 67.7;//kg

    /**
     * A null profile is treated as sex 1 (man). Example: sex 2, height 0, weight 55 gives height
     * 170, weight 55 and 8000 target steps.
     */
    public DefaultPersonInfo(StepPersonInfo spi) {
        if(spi == null){
            defaultSex(1);
        }else{
            defaultSex(spi.getSex());
            if (spi.getHeight() != 0) {
                setHeight(spi.getHeight());
            }
            if (spi.getWeight() != 0.0) {
                setWeight(spi.getWeight());
            }
            if (spi.getTargetSteps() != 0L) {
                setTargetSteps(spi.getTargetSteps());
            }
        }
    }

    /**
     * 根据性别给出默认值
     * @param sex 性别，1为男士
     */
    private void defaultSex(int sex) {
        // Both sexes get height 170, because the two default heights are equal. Any sex other than
        // 1 gets the 49.6 kg weight.
        boolean isMan = sex == 1;
        setSex(sex);
        setHeight(DEFAULT_MAN_HEIGHT);
        setWeight(isMan ? DEFAULT_MAN_WEIGHT : DEFAULT_WOMAN_WEIGHT);
        setTargetSteps(8000L);
    }
}
