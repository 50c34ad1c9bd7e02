package com.chinamobile.ysx;

/**
 * Stand-in for the YSX video meeting SDK: its in-meeting chat controller.
 */
public class YSXInMeetingChatControllerImpl implements YSXInMeetingChatController {
}
