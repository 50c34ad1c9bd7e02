package us.zoom.sdk;

/**
 * Stand-in for the Zoom meeting SDK: start parameters without a login. Its native meeting core can't be had here.
 */
public class StartMeetingParamsWithoutLogin extends StartMeetingParams {
    public String displayName;
    public String userId;
    public int userType;
    public String zoomAccessToken;
    public String zoomToken;
}
