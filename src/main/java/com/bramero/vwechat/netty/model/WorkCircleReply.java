/*
 * Carries one work-circle notice as plain fields, each with a getter and setter and no checks or
 * logic. The two int codes read as 0 and every string reads as null when unset. Nothing here ties
 * the fields together: for example, whether replyContent is set does not depend on type.
 */
package com.bramero.vwechat.netty.model;

import com.bramero.vwechat.NotProguard;

/**
 * A work-circle notice pushed to a member: someone commented on or liked a post (type, sendType), with the post and
 * the reply it is about.
 */
@NotProguard
public class WorkCircleReply {
    /**
     * Both codes are stored exactly as given. Nothing here checks their range or maps them to
     * names, so their meaning lives with whoever reads them.
     */
    private int type;
    private int sendType;
    private String messageId;
    private String replyId;
    private String content;
    private String replyContent;
    private String filePath;
    private String sendPersonName;
    private String sendPersonCell;
    private String receiverPersonName;
    /**
     * memberNames and memberCells are single strings, not lists. This class neither joins nor
     * splits several members into them, so their format is up to the code that fills them.
     */
    private String memberNames;
    private String memberCells;
    /**
     * The send time is kept as text, not as a number, so it is never parsed or compared here.
     */
    private String sendTime;


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getSendPersonName() {
        return sendPersonName;
    }

    public void setSendPersonName(String sendPersonName) {
        this.sendPersonName = sendPersonName;
    }

    public String getSendPersonCell() {
        return sendPersonCell;
    }

    public void setSendPersonCell(String sendPersonCell) {
        this.sendPersonCell = sendPersonCell;
    }

    public String getReceiverPersonName() {
        return receiverPersonName;
    }

    public void setReceiverPersonName(String receiverPersonName) {
        this.receiverPersonName = receiverPersonName;
    }

    public String getMemberNames() {
        return memberNames;
    }

    public void setMemberNames(String memberNames) {
        this.memberNames = memberNames;
    }

    public String getMemberCells() {
        return memberCells;
    }

    public void setMemberCells(String memberCells) {
        this.memberCells = memberCells;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }
}
