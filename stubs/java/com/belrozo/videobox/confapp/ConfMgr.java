package com.belrozo.videobox.confapp;

/**
 * Stand-in for the video meeting core's conference internals (the current conference); the native core can't be had
 * here, so there is never a conference.
 */
public class ConfMgr {
    private static final ConfMgr instance = new ConfMgr();

    public static ConfMgr getInstance() {
        return instance;
    }

    /** The conference's audio session; null in no conference. */
    public AudioSessionMgr getAudioObj() {
        return null;
    }

    /** The local user in the conference; null in no conference. */
    public Object getMyself() {
        return null;
    }

    /** The conference's state; null in no conference. */
    public CmmConfStatus getConfStatusObj() {
        return null;
    }
}
