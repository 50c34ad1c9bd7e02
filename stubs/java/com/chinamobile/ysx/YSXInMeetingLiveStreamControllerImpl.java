package com.chinamobile.ysx;

/**
 * Stand-in for the YSX video meeting SDK: its in-meeting livestream controller.
 */
public class YSXInMeetingLiveStreamControllerImpl implements YSXInMeetingLiveStreamController {
}
