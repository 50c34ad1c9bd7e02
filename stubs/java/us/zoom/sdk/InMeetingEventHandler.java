package us.zoom.sdk;

/**
 * Stand-in for the Zoom meeting SDK: the answers to a meeting's questions. Its native meeting core can't be had here.
 */
public interface InMeetingEventHandler {
}
