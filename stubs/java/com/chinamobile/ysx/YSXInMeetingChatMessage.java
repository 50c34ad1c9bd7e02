package com.chinamobile.ysx;

/**
 * Stand-in for the YSX video meeting SDK: one chat message of a meeting.
 */
public class YSXInMeetingChatMessage {
    private String content;
    private String msgId;
    private String receiverDisplayName;
    private long receiverUserId;
    private String senderDisplayName;
    private long senderUserId;
    private long time;

    public void setContent(String content) { this.content = content; }
    public void setMsgId(String msgId) { this.msgId = msgId; }
    public void setReceiverDisplayName(String name) { this.receiverDisplayName = name; }
    public void setReceiverUserId(long id) { this.receiverUserId = id; }
    public void setSenderDisplayName(String name) { this.senderDisplayName = name; }
    public void setSenderUserId(long id) { this.senderUserId = id; }
    public void setTime(long time) { this.time = time; }
}
