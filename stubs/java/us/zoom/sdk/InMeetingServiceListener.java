/*
 * Declares the in-meeting event callbacks that a listener implements; as an IListener it can be
 * held in a ListenerList, as MeetingService does with its own listeners.
 */
package us.zoom.sdk;

import java.util.List;

import us.zoom.androidlib.util.IListener;

/**
 * Stand-in for the Zoom meeting SDK: the listener of in-meeting events. Its native meeting core can't be had here.
 */
public interface InMeetingServiceListener extends IListener {
    void onActiveSpeakerVideoUserChanged(long userId);
    void onActiveVideoUserChanged(long userId);
    void onChatMessageReceived(InMeetingChatMessage inMeetingChatMessage);
    void onFreeMeetingReminder(boolean isOrignalHost, boolean canUpgrade, boolean isFirstGift);
    void onHostAskStartVideo(long userId);
    void onHostAskUnMute(long userId);
    void onJoinWebinarNeedUserNameAndEmail(InMeetingEventHandler inMeetingEventHandler);
    void onLowOrRaiseHandStatusChanged(long userId, boolean isRaiseHand);
    void onMeetingCoHostChanged(long userId);
    void onMeetingFail(int errorCode, int failReason);
    void onMeetingHostChanged(long userId);
    void onMeetingLeaveComplete(long ret);
    void onMeetingNeedColseOtherMeeting(InMeetingEventHandler inMeetingEventHandler);
    void onMeetingNeedPasswordOrDisplayName(boolean needPassword, boolean needDisplayName, InMeetingEventHandler inMeetingEventHandler);
    void onMeetingSecureKeyNotification(byte[] keyBytes);
    void onMeetingUserJoin(List<Long> userList);
    void onMeetingUserLeave(List<Long> userList);
    void onMeetingUserUpdated(long userId);
    void onMicrophoneStatusError(InMeetingAudioController.MobileRTCMicrophoneError inMeetingAudioController);
    void onMyAudioSourceTypeChanged(int myAudioType);
    void onSilentModeChanged(boolean inSilentMode);
    void onSpotlightVideoChanged(boolean on);
    void onUserAudioStatusChanged(long userId);
    void onUserAudioTypeChanged(long userId);
    void onUserNetworkQualityChanged(long userId);
    void onUserVideoStatusChanged(long userId);
    void onWebinarNeedRegister();
}
