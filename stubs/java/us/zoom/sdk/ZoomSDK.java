package us.zoom.sdk;

/**
 * Stand-in for the Zoom meeting SDK: its entry point. The core never initializes here, so there is no meeting
 * service; the in-meeting service answers as in no meeting. Its native meeting core can't be had here.
 */
public class ZoomSDK {
    private static final ZoomSDK instance = new ZoomSDK();
    private final InMeetingService inMeetingService = new InMeetingService();

    public static ZoomSDK getInstance() {
        return instance;
    }

    public boolean isInitialized() {
        return false;
    }

    public MeetingService getMeetingService() {
        return null;
    }

    public InMeetingService getInMeetingService() {
        return inMeetingService;
    }
}
