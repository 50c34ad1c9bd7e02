package us.zoom.sdk;

/**
 * Stand-in for the Zoom meeting SDK: what starting a meeting needs. Its native meeting core can't be had here.
 */
public class StartMeetingParams {
    public String meetingNo;
    public String vanityID;
}
