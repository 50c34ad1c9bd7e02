package com.bramero.vwechat.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.bramero.vwechat.netty.util.LogFileUtil;

import java.util.ArrayList;

/**
 * Every method does nothing or returns a fixed value, and isVoipEnabled is always false.
 */
public class VoipUseUtil {
    public static boolean isVoipEnabled() {
        return false;
    }

    public static void setNetworkState(int typeMobile) {
    }

    public static void setCallerName(String gsmContactName) {
    }

    public static void setStatusText(String names) {
    }

    public static void setAvatarBitmap(Bitmap avatar) {
    }

    public static void startMeeting(Context context, Class<?> activityClass, String conf,
                                    String virtualAccount, ArrayList conferenceSiteList) {
        // Only writes the account to the address log. No meeting is started.
        LogFileUtil.getInstance().writeAddressLog("start meeting：" + virtualAccount);
    }

    public static void joinMeeting(Context context, String conf) {
    }

    public static void sendCallInvite(String mSelfVirtualAccount, String toAccount, String confName) {
    }

    public static void setVideoBitmaps(String remoteView, Bitmap bitmap, Bitmap bitmap1) {}

    /**
     * Always returns null, so callers must check before starting an activity.
     */
    public static Intent getMeetingIntent(Context activity) {
        return null;
    }

    public static void releaseVoip() {
    }

    public static void dialVoip(Context context, String account) {
    }

    public static void notifyIncomingCall(Context context, String caller) {
    }

    public static void startActivityByClass(Context context, Class<?> cls, String action) {
    }
}
