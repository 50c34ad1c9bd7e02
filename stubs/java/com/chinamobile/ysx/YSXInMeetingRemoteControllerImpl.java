package com.chinamobile.ysx;

/**
 * Stand-in for the YSX video meeting SDK: its in-meeting remote controller.
 */
public class YSXInMeetingRemoteControllerImpl implements YSXInMeetingRemoteController {
}
