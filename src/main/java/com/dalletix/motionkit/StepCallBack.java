/*
 * Callback told the new step count each time it changes.
 */
package com.dalletix.motionkit;

/**
 * 步数变化回调
 */
public interface StepCallBack {

    void onStepChange(long step);
}
