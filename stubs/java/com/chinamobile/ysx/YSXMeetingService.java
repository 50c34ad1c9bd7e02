package com.chinamobile.ysx;

import android.content.Context;

import com.chinamobile.ysx.responselistener.ResponseListenerCommon;

/**
 * Stand-in for the YSX video meeting SDK (its meeting service, implemented by YSXMeetingServiceImpl); the SDK's core can't be had here.
 */
public interface YSXMeetingService {
    void addListener(YSXMeetingServiceListener listener);

    boolean cancelDialOut(boolean b);

    void createScheduledMeeting(String topic, String agenda, String participants, String openHostVideo, String openParticipantsVideo, String duration, String startTime, String utcStartTime, String token, ResponseListenerCommon commonResponseListener);

    void deleteMeeting(String id, String token, ResponseListenerCommon responseListenerCommon);

    boolean dialOutUser(String phoneNumber, String name, boolean dialthat);

    String getCurrentMeetingID();

    long getCurrentMeetingNumber();

    String getCurrentMeetingUrl();

    void getMeetingInfoByID(String id, String token, ResponseListenerCommon responseListenerMeetingInfo);

    void getMeetingInfoByNo(String meetingNo, String token, ResponseListenerCommon responseListenerCommon);

    YSXMeetingStatus getMeetingStatus();

    void getMeetingStatusByMeetingId(String id, String token, ResponseListenerCommon responseListenerCommon);

    boolean handYSXWebUrl(String link);

    boolean isCurrentMeetingHost();

    boolean isCurrentMeetingLocked();

    boolean isDialOutInProgress();

    boolean isDialoutSupported();

    boolean isInviteRoomSystemSupported();

    int joinMeeting(Context context, String meetingId, String number, int userType, String userName, String password, YSXJoinMeetingOptions options, YSXMessageListener YSXMessageListener);

    int joinMeetingWithParams(Context context, String meetingId, String meetingNo, int meetingType, YSXJoinMeetingParams params, YSXJoinMeetingOptions options, YSXMessageListener ysxMsgListener);

    void leaveCurrentMeeting(boolean end);

    void listMeeting(String startTime, String endTime, int status, int pageIndex, int pageSize, String token, ResponseListenerCommon responseListenerCommon);

    void pauseCurrentMeeting();

    void postInviteAnswer(String meetingId, String meetingNo, int action, ResponseListenerCommon responseListenerCommon);

    void removeListener(YSXMeetingServiceListener listener);

    void resumeCurrentMeeting();

    void addDialOutListener(YSXDialOutStatusListener listener);

    void removeDialOutListener(YSXDialOutStatusListener listener);

    void returnToMeeting(Context context);

    void sendInvite(String id, String toUsers, String token, ResponseListenerCommon responseListenerCommon);

    int startInstantMeeting(Context context, String topic, String Agenda, String derivation, YSXInstantMeetingOptions options, YSXMessageListener ysxMessageListener);

    int startMeeting(Context context, String meetingId, int userType, int meetingType, String meetingNo, String displayName, YSXStartMeetingOptions options, YSXMessageListener ysxMessageListener);

    int startMeetingWithParams(Context context, String meetingId, int meetingType, String meetingNo, YSXStartMeetingParams params, YSXStartMeetingOptions options, YSXMessageListener ysxMsgListener);

    boolean tryRetrieveMicrophone();

    void updateMeeting(String id, String topic, String agenda, String participants, String openHostVideo, String openParticipantsVideo, String duration, String startTime, String utcStartTime, String token, ResponseListenerCommon responseListenerCommon);
}
