package us.zoom.sdk;

/**
 * Stand-in for the Zoom meeting SDK: one user of a meeting. Its native meeting core can't be had here.
 */
public interface InMeetingUserInfo {
    long getUserId();
    String getUserName();
    String getEmail();
    boolean isRaisedHand();
    String getAvatarPath();
    VideoStatus getVideoStatus();
    AudioStatus getAudioStatus();

    interface VideoStatus {
        boolean isSending();
    }

    interface AudioStatus {
        boolean isMuted();
        boolean isTalking();
        long getAudioType();
    }
}
