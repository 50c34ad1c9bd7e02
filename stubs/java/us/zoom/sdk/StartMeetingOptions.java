package us.zoom.sdk;

/**
 * Stand-in for the Zoom meeting SDK: the options of starting a meeting. Its native meeting core can't be had here.
 */
public class StartMeetingOptions extends InstantMeetingOptions {
    public boolean no_audio;
}
