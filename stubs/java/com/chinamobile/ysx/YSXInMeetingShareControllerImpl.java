package com.chinamobile.ysx;

/**
 * Stand-in for the YSX video meeting SDK: its in-meeting share controller.
 */
public class YSXInMeetingShareControllerImpl implements YSXInMeetingShareController {
}
