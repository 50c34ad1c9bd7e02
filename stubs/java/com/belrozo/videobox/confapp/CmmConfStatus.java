package com.belrozo.videobox.confapp;

/**
 * Stand-in for the video meeting core's conference internals (the conference's state); the native core can't be had
 * here, so there is never a conference.
 */
public class CmmConfStatus {
    /** Hangs up the phone audio of the conference. */
    public void hangUp() {
    }
}
