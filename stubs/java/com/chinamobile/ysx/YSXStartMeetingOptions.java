package com.chinamobile.ysx;

/**
 * Stand-in for the YSX video meeting SDK: the options of starting a meeting.
 */
public class YSXStartMeetingOptions extends YSXInstantMeetingOptions {
    public boolean no_audio;
}
