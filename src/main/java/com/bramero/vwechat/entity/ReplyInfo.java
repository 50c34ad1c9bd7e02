/*
 * Holds a comment or like as strings and sets how replies are compared. compareTo orders by
 * sendTime as text, then by pk_reply, with a null placed after any value. equals and hashCode look
 * only at pk_reply, so a reply without an id is equal only to itself. Lists can therefore be
 * sorted with Collections.sort and searched with contains or remove by id.
 */
package com.bramero.vwechat.entity;

import com.bramero.vwechat.NotProguard;

/**
 * A comment (sendType "1") or like (sendType "2") on a work-circle post. Comments are one and the same by their id
 * (pk_reply), and are ordered as written: by their time, then their id.
 */
@NotProguard
public class ReplyInfo implements Comparable<ReplyInfo> {
    /**
     * pk_reply alone decides equality and the hash, and breaks ties in ordering.
     */
    private String pk_reply;
    private String pk_message;
    /**
     * Stored as text; the comment and like types are told apart by string value, not by number.
     */
    private String sendType;
    private String content;
    private String sender;
    private String senderPhoneNumber;
    private String receiver;
    private String receiverPhoneNumber;
    private String memberName;
    private String memo;
    private String sendTime;


    public String getPk_reply() {
        return pk_reply;
    }

    public void setPk_reply(String pk_reply) {
        this.pk_reply = pk_reply;
    }

    public String getPk_message() {
        return pk_message;
    }

    public void setPk_message(String pk_message) {
        this.pk_message = pk_message;
    }

    public String getSendType() {
        return sendType;
    }

    public void setSendType(String sendType) {
        this.sendType = sendType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSenderPhoneNumber() {
        return senderPhoneNumber;
    }

    public void setSenderPhoneNumber(String senderPhoneNumber) {
        this.senderPhoneNumber = senderPhoneNumber;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getReceiverPhoneNumber() {
        return receiverPhoneNumber;
    }

    public void setReceiverPhoneNumber(String receiverPhoneNumber) {
        this.receiverPhoneNumber = receiverPhoneNumber;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    @Override
    public int compareTo(ReplyInfo other) {
        // Times are compared as text, so this is chronological only when every time uses one
        // fixed-width, year-first layout such as yyyy-MM-dd HH:mm:ss.
        int byTime = compare(sendTime, other.sendTime);
        return byTime != 0 ? byTime : compare(pk_reply, other.pk_reply);
    }

    /** A missing value comes after any other. */
    private static int compare(String a, String b) {
        // For example, compare(null, "a") is 1, compare("a", null) is -1 and compare(null, null)
        // is 0; otherwise String.compareTo decides.
        return a == null ? (b == null ? 0 : 1) : b == null ? -1 : a.compareTo(b);
    }

    @Override
    public boolean equals(Object o) {
        // With ids "r1" on both sides, two replies are equal whatever their other fields; with a
        // null id here, only the same object matches.
        return this == o || o instanceof ReplyInfo && pk_reply != null && pk_reply.equals(((ReplyInfo) o).pk_reply);
    }

    @Override
    public int hashCode() {
        // Matches equals: replies with an id hash by it, and id-less replies use the identity
        // hash, just as they are equal only to themselves.
        return pk_reply == null ? System.identityHashCode(this) : pk_reply.hashCode();
    }
}
