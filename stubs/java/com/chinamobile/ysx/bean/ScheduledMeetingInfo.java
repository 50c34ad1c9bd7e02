package com.chinamobile.ysx.bean;

/**
 * Stand-in for the YSX video meeting SDK: the YSX cloud's answer to scheduling a meeting.
 */
public class ScheduledMeetingInfo extends Result {
}
