/*
 * Plain mutable bean carrying one message's text, sender, two time strings, a numeric type and a
 * member string, with no logic beyond getters and setters. Every value is stored and returned as
 * given, with no parsing or validation.
 */
package com.bramero.vwechat.netty.model;

@SuppressWarnings("unused")
public class MeetingMsgAction {

    private String content;// 具体消息
    private String fromUser;
    private String fromUserName;// 发送人名字
    /**
     * Initialised at declaration, so getMeeting_id returns a non-null value even before
     * setMeeting_id runs; the same holds for msgUUID.
     */
    private String meeting_id = "";// 会议id
    private String msgUUID = "";// msgUUID
    /**
     * Both times are kept as strings and never parsed here, so any format the caller supplies is
     * stored unchanged.
     */
    private String sendDate;// 发言时间
    private String serverTime;// 服务器时间
    /**
     * A primitive int, so an unset type reads as 0 rather than null.
     */
    private int type;// 消息类型
    /**
     * A single string rather than a collection; any splitting into members is up to the caller.
     */
    private String users;// 会议成员

    public String getContent() {
        return content;
    }

    public String getFromUser() {
        return fromUser;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public String getMeeting_id() {
        return meeting_id;
    }

    public String getMsgUUID() {
        return msgUUID;
    }

    public String getSendDate() {

        return sendDate;
    }

    public String getServerTime() {
        return serverTime;
    }

    public int getType() {
        return type;
    }

    public String getUsers() {
        return users;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public void setMeeting_id(String meeting_id) {
        this.meeting_id = meeting_id;
    }

    public void setMsgUUID(String msgUUID) {
        this.msgUUID = msgUUID;
    }

    public void setSendDate(String sendDate) {
        this.sendDate = sendDate;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUsers(String users) {
        this.users = users;
    }

}
