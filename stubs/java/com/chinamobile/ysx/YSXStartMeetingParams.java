package com.chinamobile.ysx;

/**
 * Stand-in for the YSX video meeting SDK: what starting a meeting needs.
 */
public class YSXStartMeetingParams {
    public String meetingNo;
    public String vanityID;
}
