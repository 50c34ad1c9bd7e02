package com.chinamobile.ysx;

import java.util.List;

import us.zoom.androidlib.util.IListener;

/**
 * Stand-in for the YSX video meeting SDK (the listener of in-meeting events); the SDK's core can't be had here.
 */
public interface YSXInMeetingServiceListener extends IListener {
    void onActiveSpeakerVideoUserChanged(long userId);
    void onActiveVideoUserChanged(long userId);
    void onChatMessageReceived(YSXInMeetingChatMessage message);
    void onHostAskUnMute(long userId);
    void onJoinWebinarNeedUserNameAndEmail(YSXInMeetingEventHandler handler);
    void onLowOrRaiseHandStatusChanged(long userId, boolean isRaiseHand);
    void onMeetingCoHostChanged(long userId);
    void onMeetingFail(int errorCode, int failReason);
    void onMeetingHostChanged(long userId);
    void onMeetingLeaveComplete(long ret);
    void onMeetingNeedColseOtherMeeting(YSXInMeetingEventHandler handler);
    void onMeetingNeedPasswordOrDisplayName(boolean needPassword, boolean needDisplayName, YSXInMeetingEventHandler handler);
    void onMeetingSecureKeyNotification(byte[] keyBytes);
    void onMeetingUserJoin(List<Long> userList);
    void onMeetingUserLeave(List<Long> userList);
    void onMeetingUserUpdated(long userId);
    void onMicrophoneStatusError(YSXInMeetingAudioController.YSXMobileRTCMicrophoneError error);
    void onMyAudioSourceTypeChanged(int type);
    void onSilentModeChanged(boolean inSilentMode);
    void onSpotlightVideoChanged(boolean on);
    void onUserAudioStatusChanged(long userId);
    void onUserAudioTypeChanged(long userId);
    void onUserNetworkQualityChanged(long userId);
    void onUserVideoStatusChanged(long userId);
    void onWebinarNeedRegister();
}
