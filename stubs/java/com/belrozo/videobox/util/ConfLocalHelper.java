package com.belrozo.videobox.util;

import com.belrozo.videobox.confapp.CmmAudioStatus;

/**
 * Stand-in for the video meeting core's conference internals (the local user's state in the conference); the native core can't be had
 * here, so there is never a conference.
 */
public class ConfLocalHelper {
    /** The local user's audio state, null when in no conference. */
    public static CmmAudioStatus getMySelfAudioStatus() {
        return null;
    }
}
