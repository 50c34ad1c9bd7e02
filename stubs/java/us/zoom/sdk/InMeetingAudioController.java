package us.zoom.sdk;

/**
 * Stand-in for the Zoom meeting SDK: its in-meeting audio controller. Its native meeting core can't be had here.
 */
public interface InMeetingAudioController {
    enum MobileRTCMicrophoneError {
        MobileRTCMicrophoneError_MicMuted, MobileRTCMicrophoneError_FeedbackDetected, MobileRTCMicrophoneError_MicUnavailable
    }
}
