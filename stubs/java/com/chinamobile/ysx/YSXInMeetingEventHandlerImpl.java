package com.chinamobile.ysx;

/**
 * Stand-in for the YSX video meeting SDK: its in-meeting event handler.
 */
public class YSXInMeetingEventHandlerImpl implements YSXInMeetingEventHandler {
}
