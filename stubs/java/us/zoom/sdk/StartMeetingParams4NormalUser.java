package us.zoom.sdk;

/**
 * Stand-in for the Zoom meeting SDK: start parameters of a logged-in user. Its native meeting core can't be had here.
 */
public class StartMeetingParams4NormalUser extends StartMeetingParams {
}
