package com.chinamobile.ysx;

/**
 * Stand-in for the YSX video meeting SDK: its in-meeting waitingroom controller.
 */
public class YSXInMeetingWaitingRoomControllerImpl implements YSXInMeetingWaitingRoomController {
}
