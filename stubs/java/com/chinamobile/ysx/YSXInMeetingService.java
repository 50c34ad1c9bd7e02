package com.chinamobile.ysx;

import android.app.Activity;

import com.belrozo.videobox.util.E2EMeetingExternalSessionKey;

import java.util.List;
import java.util.Map;

import us.zoom.sdk.EnumComponentType;

/**
 * Stand-in for the YSX video meeting SDK (its in-meeting service, implemented by YSXInMeetingServiceImpl); the SDK's core can't be had here.
 */
public interface YSXInMeetingService {
    long activeShareUserID();

    void addListener(YSXInMeetingServiceListener listener);

    YSXMobileRTCSDKError assignCohost(long userId);

    boolean canbeCohost(long userId);

    YSXMobileRTCSDKError changeName(String userName, long userId);

    boolean claimHostWithHostKey(String host_key);

    void connectVoip();

    String getCurrentMeetingID();

    String getCurrentMeetingInviteEmailContent();

    String getCurrentMeetingInviteEmailSubject();

    long getCurrentMeetingNumber();

    String getCurrentMeetingTopic();

    String getCurrentMeetingUrl();

    byte[] getE2EMeetingSecureKey();

    YSXInMeetingAnnotationController getInMeetingAnnotationController();

    YSXInMeetingAudioController getInMeetingAudioController();

    YSXInMeetingChatController getInMeetingChatController();

    YSXInMeetingCloudRecordController getInMeetingCloudRecordController();

    YSXInMeetingLiveStreamController getInMeetingLiveStreamController();

    YSXInMeetingQAController getInMeetingQAController();

    YSXInMeetingRemoteController getInMeetingRemoteController();

    YSXInMeetingShareController getInMeetingShareController();

    int getInMeetingUserCount();

    List<Long> getInMeetingUserList();

    YSXInMeetingVideoController getInMeetingVideoController();

    YSXInMeetingWaitingRoomController getInMeetingWaitingRoomController();

    YSXInMeetingWebinarController getInMeetingWebinarController();

    String getMeetingPassword();

    long getMyUserID();

    YSXInMeetingUserInfo getMyUserInfo();

    YSXInMeetingUserInfo getUserInfoById(long userId);

    boolean handleE2EMeetingExternalSessionKeyReady(Map<EnumComponentType, E2EMeetingExternalSessionKey> sessionKeys, boolean reset);

    boolean isExternalMeeting();

    boolean isFailoverMeeting();

    boolean isHostUser(long userid);

    boolean isInternalMeeting();

    boolean isMeetingConnected();

    boolean isMeetingHost();

    boolean isMeetingLocked();

    boolean isMyself(long userId);

    boolean isPlayChimeOn();

    boolean isWebinarMeeting();

    void leaveCurrentMeeting(boolean end);

    YSXMobileRTCSDKError lockMeeting(boolean on);

    YSXMobileRTCSDKError lowerHand(long userId);

    YSXMobileRTCSDKError makeHost(long userId);

    YSXMobileRTCSDKError raiseMyHand();

    void removeListener(YSXInMeetingServiceListener listener);

    YSXMobileRTCSDKError removeUser(long userId);

    YSXMobileRTCSDKError revokeCohost(long userId);

    YSXMobileRTCSDKError setPlayChimeOnOff(boolean playChimeOn);

    void showYSXParticipantsUI(Activity activity, int requestCode);

    void showYSXQAUI(Activity activity, int requestCode);
}
