package com.chinamobile.ysx;

/**
 * Stand-in for the YSX video meeting SDK: its in-meeting audio controller.
 */
public class YSXInMeetingAudioControllerImpl implements YSXInMeetingAudioController {
    /** Joins the meeting's audio over the network; the stand-in meeting core has no audio. */
    @Override
    public void connectAudioWithVoIP() {
    }
}
