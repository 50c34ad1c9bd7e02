package com.chinamobile.ysx.utils;

import com.chinamobile.ysx.YSXMeetingTimeCallBackListener;
import com.chinamobile.ysx.okhttp.Call;
import com.chinamobile.ysx.okhttp.Callback;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for the YSX video meeting SDK: its client of the YSX cloud. The cloud can't be had here: every request fails at once
 * with an IOException and a trial user's time left can't be had (countCallBackFail); no request
 * leaves the device.
 */
public class OkHttpManage {
    private static final OkHttpManage instance = new OkHttpManage();
    /** A trial user's seconds left, as the last time-left query answered. */
    public static int timeLeft;

    public static OkHttpManage getInstance() {
        return instance;
    }

    public void baseHttpRequest(String url, Map<String, Object> params, Callback callback) {
        fail(url, callback);
    }

    public void postInviteMeeting(String url, Map<String, Object> params, Callback callback) {
        fail(url, callback);
    }

    public void createInstanceMeeting(String url, Map<String, Object> params, Callback callback) {
        fail(url, callback);
    }

    public void notifyMeetingStatusChange(String url, Map<String, Object> params, Callback callback) {
        fail(url, callback);
    }

    public void queryTimeLeft(YSXMeetingTimeCallBackListener listener) {
        listener.countCallBackFail(-1, "the YSX cloud can't be reached");
    }

    private static void fail(String url, Callback callback) {
        callback.onFailure(null, new IOException("the YSX cloud can't be reached: " + url));
    }
}
