package com.milelio.shanpao;

import android.content.Context;

/**
 * Stand-in for the login class of the MotionKit plugin (assets/motion.bat, a dex that can't be had),
 * found by MotionKit through its class loader. The plugin's own account server is left out: login
 * answers 0 and logout ends the step count of the session.
 */
public class Login {

    public Long login(Context context, String appKey, String appSecret, String phone) {
        return 0L;
    }

    public void logout(Context context) {
        StepServer.steps = 0;
    }
}
