package com.belrozo.videobox.confapp;

/**
 * Stand-in for the video meeting core's conference internals (a user's audio state); the native core can't be had
 * here, so there is never a conference.
 */
public class CmmAudioStatus {
    private long audiotype;

    public long getAudiotype() {
        return audiotype;
    }
}
