package us.zoom.sdk;

/**
 * Stand-in for the Zoom meeting SDK: its entry point. It initialises when the YSX SDK logs its account in; from
 * then on it has a meeting service (a meeting with no media). Its native meeting core can't be had here.
 */
public class ZoomSDK {
    private static final ZoomSDK instance = new ZoomSDK();
    private final InMeetingService inMeetingService = new InMeetingService();
    private final MeetingService meetingService = new MeetingService();
    private boolean initialized;

    public static ZoomSDK getInstance() {
        return instance;
    }

    public synchronized void initialize() {
        initialized = true;
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    public synchronized MeetingService getMeetingService() {
        return initialized ? meetingService : null;
    }

    public InMeetingService getInMeetingService() {
        return inMeetingService;
    }
}
