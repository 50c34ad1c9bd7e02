package com.bramero.vwechat.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.bramero.voipapp.ui.call.ConfprotocolActivity;
import com.bramero.voipapp.ui.call.ImsUtils;
import com.bramero.voipapp.ui.call.MeetingOL;
import com.bramero.vwechat.netty.util.LogFileUtil;

import java.util.ArrayList;

/**
 * The VoIP calls: the account, login, conference and IP-call ones hand on to the IMS calling part
 * (com.bramero.voipapp); the invite, picture and release calls do nothing.
 */
public class VoipUseUtil {
    public static boolean isVoipEnabled() {
        return isLogin();
    }

    public static void setNetworkState(int typeMobile) {
        setTimeout(typeMobile);
    }

    public static void setCallerName(String gsmContactName) {
        setAccountSuffix(gsmContactName);
    }

    public static void setStatusText(String names) {
        setServerUrl(names);
    }

    public static void setAvatarBitmap(Bitmap avatar) {
    }

    public static void startMeeting(Context context, Class<?> activityClass, String conf,
                                    String virtualAccount, ArrayList conferenceSiteList) {
        LogFileUtil.getInstance().writeAddressLog("start meeting：" + virtualAccount);
        startMeetingOmp(context, activityClass, conf, virtualAccount, conferenceSiteList);
    }

    public static void joinMeeting(Context context, String conf) {
        login(context, conf);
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
        ImsUtils.creatVwtIPCall(context, account);
    }

    public static void notifyIncomingCall(Context context, String caller) {
        init(context, caller);
    }

    public static void startActivityByClass(Context context, Class<?> cls, String action) {
    }

    // ---- the IMS account and conference calls: they hand on to the IMS calling part (voipapp) ----

    /** Sets the IMS stack up and signs the account on (ImsUtils.loginIms); login does it again. */
    public static void init(Context context, String account) {
        ImsUtils.loginIms(context, account);
    }

    public static void login(Context context, String account) {
        ImsUtils.loginIms(context, account);
    }

    public static void register(Context context, String account) {
        ImsUtils.loginIms(context, account);
    }

    public static void loginIms(Context context, String account) {
        ImsUtils.loginIms(context, account);
    }

    /** Asks the server for the call time used this month (the app hears "com.bramero.voipappDurationUp"). */
    public static void getImsDuration(Context context, String account) {
        ImsUtils.getDuration(context, account);
    }

    public static boolean isLogin() {
        return ImsUtils.isLoginIms();
    }

    public static boolean isLoggedIn() {
        return ImsUtils.isLoginIms();
    }

    public static boolean isLoginIms() {
        return ImsUtils.isLoginIms();
    }

    public static boolean isRegistered() {
        return ImsUtils.isLoginIms();
    }

    /** The server used when the app has no server address of its own (ACache "sysUrl"). */
    public static void setServerUrl(String url) {
        ImsUtils.setServerUrl(url);
    }

    public static void setImsServerUrl(String url) {
        ImsUtils.setServerUrl(url);
    }

    public static void setAccountSuffix(String suffix) {
        ImsUtils.setPostfix(suffix);
    }

    public static void setImsPostfix(String suffix) {
        ImsUtils.setPostfix(suffix);
    }

    /** The login answers at once, so there is no wait to bound. */
    public static void setTimeout(int timeout) {
    }

    /** The free call seconds a month. */
    public static void setFreetimePerMonth(int seconds) {
        ImsUtils.setFreetimePerMonth(seconds);
    }

    /** The conference agreement screen while it is open (its picker then adds the members), else null. */
    public static Activity getConfprotocolActivity() {
        return ConfprotocolActivity.instance;
    }

    /** Starts the conference with the picked "name#number#..." entries. */
    public static void createConfMeeting(Context context, ArrayList<String> names) {
        ConfprotocolActivity.ConfCreateMeeting(context, names);
    }

    /** Starts a conference of the caller with memberInfo ("name#number," each); the call screen opens. */
    public static void startMeetingOmp(Context context, Class<?> activityClass, String account, String memberInfo,
                                       ArrayList<String> memberIds) {
        MeetingOL.createMeetingOmp(context, activityClass, account, memberInfo, memberIds);
    }

    /** Opens the conference agreement, then the member picker activityClass. */
    public static void startSelector(Context context, Class<?> activityClass, String account) {
        MeetingOL.createMeetingOmp(context, activityClass, account);
    }
}
