package com.chinamobile.ysx;

/**
 * Stand-in for the YSX video meeting SDK: its in-meeting audio controller.
 */
public interface YSXInMeetingAudioController {
    void connectAudioWithVoIP();

    enum YSXMobileRTCMicrophoneError {
        MobileRTCMicrophoneError_MicMuted, MobileRTCMicrophoneError_FeedbackDetected, MobileRTCMicrophoneError_MicUnavailable
    }
}
