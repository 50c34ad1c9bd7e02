package com.belrozo.videobox;

import android.app.Application;

/**
 * Stand-in for the video meeting core's SIP phone internals (its Application); its native core can't be had here,
 * so there is never a SIP call.
 */
public class VideoBoxApplication extends Application {
    private static VideoBoxApplication instance;

    public static VideoBoxApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
