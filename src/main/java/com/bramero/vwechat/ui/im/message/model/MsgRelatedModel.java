/*
 * Holds one read receipt as five strings with plain getters and setters; nothing ties the fields
 * together or checks them.
 */
package com.bramero.vwechat.ui.im.message.model;

/**
 * A read receipt: who (roleId) read which message (msgId) of whom (toRoleId).
 */
public class MsgRelatedModel {
    /**
     * Null until set; the class keeps no rule that msgId, roleId and toRoleId are all filled.
     */
    private String msgId;
    private String roleId;
    private String toRoleId;
    private String userName;
    /**
     * Stored as text; no set of allowed values is checked here.
     */
    private String chatType;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getToRoleId() {
        return toRoleId;
    }

    public void setToRoleId(String toRoleId) {
        this.toRoleId = toRoleId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }
}
