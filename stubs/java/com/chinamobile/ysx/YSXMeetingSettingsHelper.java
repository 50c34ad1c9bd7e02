package com.chinamobile.ysx;

/**
 * Stand-in for the YSX video meeting SDK: its meeting settings, kept for the next meeting joined.
 */
public class YSXMeetingSettingsHelper {
    private boolean autoConnectVoIP;
    private boolean muteMicrophone;
    private boolean turnOffVideo;
    /** On: the meeting core here has no meeting screens of its own, so meetings show in the app's (MyMeeting1Activity). */
    private boolean customizedMeetingUI = true;

    public void setAutoConnectVoIPWhenJoinMeeting(boolean on) {
        autoConnectVoIP = on;
    }

    public void setMuteMyMicrophoneWhenJoinMeeting(boolean on) {
        muteMicrophone = on;
    }

    public void setTurnOffMyVideoWhenJoinMeeting(boolean on) {
        turnOffVideo = on;
    }

    public boolean isCustomizedMeetingUIEnabled() {
        return customizedMeetingUI;
    }
}
