package us.zoom.sdk;

/**
 * Stand-in for the Zoom meeting SDK: start parameters of an API user. Its native meeting core can't be had here.
 */
public class StartMeetingParams4APIUser extends StartMeetingParams {
    public String displayName;
    public String userId;
    public String zoomToken;
}
