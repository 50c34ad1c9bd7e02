package com.bramero.vwechat.entity;

/**
 * The unread messages of one account: how many, and the latest one's time, sender and text.
 */
public class MessageUnreadCountEntity {
    private String memberId;
    private int unreadCount;
    private String lastTime;
    private String lastMessageSender;
    private String lastMessageContext;

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public void setLastMessageSender(String lastMessageSender) {
        this.lastMessageSender = lastMessageSender;
    }

    public void setLastMessageContext(String lastMessageContext) {
        this.lastMessageContext = lastMessageContext;
    }
}
