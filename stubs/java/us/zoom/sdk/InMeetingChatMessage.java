package us.zoom.sdk;

/**
 * Stand-in for the Zoom meeting SDK: one chat message of a meeting. Its native meeting core can't be had here.
 */
public interface InMeetingChatMessage {
    String getContent();
    String getMsgId();
    String getReceiverDisplayName();
    long getReceiverUserId();
    String getSenderDisplayName();
    long getSenderUserId();
    long getTime();
}
