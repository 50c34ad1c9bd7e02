package us.zoom.sdk;

import us.zoom.androidlib.util.IListener;

/**
 * Stand-in for the Zoom meeting SDK: the listener of meeting status changes. Its native meeting core can't be had here.
 */
public interface MeetingServiceListener extends IListener {
    void onMeetingStatusChanged(MeetingStatus status, int errorCode, int internalErrorCode);
}
