package com.chinamobile.ysx;

import com.chinamobile.ysx.auther.bean.YSXUser;

/**
 * Stand-in for the YSX video meeting SDK: its entry point. Logging in keeps the account; the meeting services are
 * the SDK's own wrappers (YSXMeetingServiceImpl, YSXInMeetingServiceImpl) over the meeting core.
 */
public class YSXSdk {
    private static final YSXSdk instance = new YSXSdk();
    private YSXUser user;
    private YSXMeetingService meetingService;
    private YSXInMeetingService inMeetingService;
    private final YSXMeetingSettingsHelper settingsHelper = new YSXMeetingSettingsHelper();

    public static YSXSdk getInstance() {
        return instance;
    }

    /** Logs the account in; the SDK (and its meeting core) counts as initialized from then on. */
    public synchronized void login(YSXUser user) {
        this.user = user;
        us.zoom.sdk.ZoomSDK.getInstance().initialize();
    }

    public synchronized boolean isInitialized() {
        return user != null;
    }

    public synchronized YSXUser getYSXuser() {
        return user;
    }

    /** Whether a meeting's member limit is checked with the cloud before joining. */
    public boolean isLimitNumber() {
        return true;
    }

    public synchronized YSXMeetingService getMeetingService() {
        if (meetingService == null) {
            meetingService = new YSXMeetingServiceImpl(this);
        }
        return meetingService;
    }

    public synchronized YSXInMeetingService getInMeetingService() {
        if (inMeetingService == null) {
            inMeetingService = new YSXInMeetingServiceImpl();
        }
        return inMeetingService;
    }

    public YSXMeetingSettingsHelper getMeetingSettingsHelper() {
        return settingsHelper;
    }
}
