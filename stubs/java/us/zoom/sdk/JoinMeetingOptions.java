package us.zoom.sdk;

/**
 * Stand-in for the Zoom meeting SDK: the options of joining a meeting. Its native meeting core can't be had here.
 */
public class JoinMeetingOptions extends StartMeetingOptions {
    public String webinar_token;
}
