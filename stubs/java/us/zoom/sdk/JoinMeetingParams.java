package us.zoom.sdk;

/**
 * Stand-in for the Zoom meeting SDK: what joining a meeting needs. Its native meeting core can't be had here.
 */
public class JoinMeetingParams {
    public String meetingNo;
    public String vanityID;
    public String displayName;
    public String password;
}
