package com.chinamobile.ysx.bean;

/**
 * Stand-in for the YSX video meeting SDK: the YSX cloud's list of meetings.
 */
public class YSXMeetingList extends Result {
}
