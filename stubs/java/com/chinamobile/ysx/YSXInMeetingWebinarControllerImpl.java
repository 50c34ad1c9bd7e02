package com.chinamobile.ysx;

/**
 * Stand-in for the YSX video meeting SDK: its in-meeting webinar controller.
 */
public class YSXInMeetingWebinarControllerImpl implements YSXInMeetingWebinarController {
}
