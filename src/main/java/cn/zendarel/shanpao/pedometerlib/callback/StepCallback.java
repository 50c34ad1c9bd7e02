/*
 * Receives a new step total, as a long, through onStepChange.
 */
package cn.zendarel.shanpao.pedometerlib.callback;

/**
 * 步数变化监听
 */
public interface StepCallback {

    void onStepChange(long step);
}
