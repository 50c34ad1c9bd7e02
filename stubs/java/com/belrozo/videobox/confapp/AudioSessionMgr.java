package com.belrozo.videobox.confapp;

/**
 * Stand-in for the video meeting core's conference internals (the conference's audio session); the native core can't be had
 * here, so there is never a conference.
 */
public class AudioSessionMgr {
    private boolean on;

    public void turnOnOffAudioSession(boolean on) {
        this.on = on;
    }
}
