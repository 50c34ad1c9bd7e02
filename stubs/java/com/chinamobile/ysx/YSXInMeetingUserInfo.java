package com.chinamobile.ysx;

/**
 * Stand-in for the YSX video meeting SDK: one user of a meeting.
 */
public class YSXInMeetingUserInfo {
    private long userId;
    private String userName;
    private String email;
    private boolean raisedHand;
    private String avatarPath;
    private String accountId;
    private final VideoStatus videoStatus = new VideoStatus();
    private final AudioStatus audioStatus = new AudioStatus();

    public void setUserId(long userId) { this.userId = userId; }
    public void setUserName(String userName) { this.userName = userName; }
    public void setEmail(String email) { this.email = email; }
    public void setRaisedHandState(boolean raised) { this.raisedHand = raised; }
    public void setAvatarPath(String path) { this.avatarPath = path; }
    public void setAccountId(String accountId) { this.accountId = accountId; }
    public VideoStatus getVideoStatus() { return videoStatus; }
    public AudioStatus getAudioStatus() { return audioStatus; }

    public static class VideoStatus {
        private boolean sending;

        public void setSending(boolean sending) { this.sending = sending; }
    }

    public static class AudioStatus {
        private boolean muted;
        private boolean talking;
        private long audioType;

        public void setMuted(boolean muted) { this.muted = muted; }
        public void setTalking(boolean talking) { this.talking = talking; }
        public void setAudioType(long audioType) { this.audioType = audioType; }
    }
}
