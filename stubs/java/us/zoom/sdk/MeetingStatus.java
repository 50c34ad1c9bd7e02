package us.zoom.sdk;

/**
 * Stand-in for the Zoom meeting SDK: the states of a meeting. Its native meeting core can't be had here.
 */
public enum MeetingStatus {
    MEETING_STATUS_IDLE, MEETING_STATUS_CONNECTING, MEETING_STATUS_WAITINGFORHOST, MEETING_STATUS_INMEETING,
    MEETING_STATUS_DISCONNECTING, MEETING_STATUS_RECONNECTING, MEETING_STATUS_FAILED, MEETING_STATUS_IN_WAITING_ROOM
}
