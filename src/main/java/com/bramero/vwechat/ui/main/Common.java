package com.bramero.vwechat.ui.main;

/**
 * Values the main screen fetches once after login and keeps for the session.
 */
public class Common {
    /** meetingStatute from request 9014 (product FUNC_IMS). */
    public static int meetingStatute;
}
