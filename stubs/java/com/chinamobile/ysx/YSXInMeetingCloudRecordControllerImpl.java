package com.chinamobile.ysx;

/**
 * Stand-in for the YSX video meeting SDK: its in-meeting cloudrecord controller.
 */
public class YSXInMeetingCloudRecordControllerImpl implements YSXInMeetingCloudRecordController {
}
