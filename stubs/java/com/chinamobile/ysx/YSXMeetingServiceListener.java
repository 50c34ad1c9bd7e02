package com.chinamobile.ysx;

import us.zoom.androidlib.util.IListener;

/**
 * Stand-in for the YSX video meeting SDK: the listener of meeting status changes.
 */
public interface YSXMeetingServiceListener extends IListener {
    void onMeetingStatusChanged(YSXMeetingStatus status, int errorCode, int internalErrorCode);
}
