package com.bramero.migushanpao;

public class StepUtil {

    /**
     * 步数换算卡路里
     *
     * @param weight 体重(kg)，不大于0时取默认值
     * @param height 身高
     * @param step 步数
     * @param isMan 是否男士
     * @return 卡路里
     */
    public static double stepToCalorie(double weight, int height, long step, boolean isMan) {
        double km = stepToDistances(height, step, isMan);
        if (weight <= 0) {
            weight = isMan ? 67.7 : 59.6;
        }
        // Dividing by 1000 turns meters into km; 705 m at 67.7 kg gives about 49.45.
        double cal = km * weight * 1.036;
        cal = cal / 1000;
        return cal;
    }

    /**
     * 步数转距离
     *
     * @param height 身高(cm)，不大于0时取默认值
     * @param step 步数
     * @param isMan 是否男士
     * @return 米数
     */
    public static int stepToDistances(int height, long step, boolean isMan) {
        // Result is meters despite the name km: a man of height 170 taking 1000 steps gives
        // 170*0.415*1000/100 = 705.5, cut to 705.
        double km = 0;
        if (isMan) {
            km = height <= 0 ? 170 * 0.415 * step
                    : height * 0.415 * step;
        } else {
            km = height <= 0 ? 160 * 0.413 * step
                    : height * 0.413 * step;
        }
        km = km / 100;
        return (int) km;
    }

}
