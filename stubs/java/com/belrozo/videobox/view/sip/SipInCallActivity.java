package com.belrozo.videobox.view.sip;

import android.content.Context;

/**
 * Stand-in for the video meeting core's SIP phone internals (the SIP call screen); its native core can't be had here,
 * so there is never a SIP call.
 */
public class SipInCallActivity {
    /** Brings the SIP call screen back; with no SIP call there is none to bring. */
    public static void returnToSip(Context context) {
    }
}
