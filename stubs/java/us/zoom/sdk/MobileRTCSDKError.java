package us.zoom.sdk;

/**
 * Stand-in for the Zoom meeting SDK: the result of an in-meeting command. Its native meeting core can't be had here.
 */
public enum MobileRTCSDKError {
    SUCCESS, NOT_IN_MEETING
}
