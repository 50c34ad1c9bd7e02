package com.chinamobile.ysx;

/**
 * Stand-in for the YSX video meeting SDK: the answer the app gives to a meeting's questions (name, password, another meeting open).
 */
public interface YSXInMeetingEventHandler {
}
