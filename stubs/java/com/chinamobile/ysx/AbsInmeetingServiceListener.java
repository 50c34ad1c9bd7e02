package com.chinamobile.ysx;

import java.util.List;

import us.zoom.sdk.InMeetingAudioController;
import us.zoom.sdk.InMeetingChatMessage;
import us.zoom.sdk.InMeetingEventHandler;
import us.zoom.sdk.InMeetingServiceListener;

/**
 * Stand-in for the YSX video meeting SDK: an in-meeting listener that ignores every event its
 * subclass doesn't override.
 */
public abstract class AbsInmeetingServiceListener implements InMeetingServiceListener {
    @Override
    public void onActiveSpeakerVideoUserChanged(long userId) {
    }

    @Override
    public void onActiveVideoUserChanged(long userId) {
    }

    @Override
    public void onChatMessageReceived(InMeetingChatMessage inMeetingChatMessage) {
    }

    @Override
    public void onFreeMeetingReminder(boolean isOrignalHost, boolean canUpgrade, boolean isFirstGift) {
    }

    @Override
    public void onHostAskStartVideo(long userId) {
    }

    @Override
    public void onHostAskUnMute(long userId) {
    }

    @Override
    public void onJoinWebinarNeedUserNameAndEmail(InMeetingEventHandler inMeetingEventHandler) {
    }

    @Override
    public void onLowOrRaiseHandStatusChanged(long userId, boolean isRaiseHand) {
    }

    @Override
    public void onMeetingCoHostChanged(long userId) {
    }

    @Override
    public void onMeetingFail(int errorCode, int failReason) {
    }

    @Override
    public void onMeetingHostChanged(long userId) {
    }

    @Override
    public void onMeetingLeaveComplete(long ret) {
    }

    @Override
    public void onMeetingNeedColseOtherMeeting(InMeetingEventHandler inMeetingEventHandler) {
    }

    @Override
    public void onMeetingNeedPasswordOrDisplayName(boolean needPassword, boolean needDisplayName, InMeetingEventHandler inMeetingEventHandler) {
    }

    @Override
    public void onMeetingSecureKeyNotification(byte[] keyBytes) {
    }

    @Override
    public void onMeetingUserJoin(List<Long> userList) {
    }

    @Override
    public void onMeetingUserLeave(List<Long> userList) {
    }

    @Override
    public void onMeetingUserUpdated(long userId) {
    }

    @Override
    public void onMicrophoneStatusError(InMeetingAudioController.MobileRTCMicrophoneError inMeetingAudioController) {
    }

    @Override
    public void onMyAudioSourceTypeChanged(int myAudioType) {
    }

    @Override
    public void onSilentModeChanged(boolean inSilentMode) {
    }

    @Override
    public void onSpotlightVideoChanged(boolean on) {
    }

    @Override
    public void onUserAudioStatusChanged(long userId) {
    }

    @Override
    public void onUserAudioTypeChanged(long userId) {
    }

    @Override
    public void onUserNetworkQualityChanged(long userId) {
    }

    @Override
    public void onUserVideoStatusChanged(long userId) {
    }

    @Override
    public void onWebinarNeedRegister() {
    }
}
