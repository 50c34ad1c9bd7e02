package com.chinamobile.ysx;

/**
 * Stand-in for the YSX video meeting SDK: the options of joining a meeting.
 */
public class YSXJoinMeetingOptions extends YSXStartMeetingOptions {
    public String webinar_token;
}
