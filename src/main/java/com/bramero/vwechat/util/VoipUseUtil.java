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

    // ---- the VoIP/IMS client's account calls: nothing logs in, so every state reads false ----

    public static void init(Context context, String account) {
    }

    public static void login(Context context, String account) {
    }

    public static void register(Context context, String account) {
    }

    public static void loginIms(Context context, String account) {
    }

    public static void h(Context context, String account) {
    }

    public static void getImsDuration(Context context, String account) {
    }

    public static boolean isLogin() {
        return false;
    }

    public static boolean isLoggedIn() {
        return false;
    }

    public static boolean isLoginIms() {
        return false;
    }

    public static boolean isRegistered() {
        return false;
    }

    public static void setServerUrl(String url) {
    }

    public static void setImsServerUrl(String url) {
    }

    public static void setAccountSuffix(String suffix) {
    }

    public static void setImsPostfix(String suffix) {
    }

    public static void setTimeout(int timeout) {
    }

    public static void setFreetimePerMonth(int minutes) {
    }

    /** Always null: there is no conference screen to start. */
    public static Class<?> getConfprotocolActivity() {
        return null;
    }

    public static void createConfMeeting(Context context, ArrayList<String> names) {
    }

    public static Intent getCallDailIntent(Context context) {
        return new Intent();
    }

    public static void startMeetingOmp(Context context, Class<?> activityClass, String account, String memberInfo,
                                       ArrayList<String> memberIds) {
    }

    public static void startSelector(Context context, Class<?> activityClass, String account) {
    }
}
