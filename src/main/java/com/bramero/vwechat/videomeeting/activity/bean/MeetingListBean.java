/*
 * Plain holder of one meeting record, with a getter and setter for each field and no checks. A
 * field never set stays null, or 0 for the ints.
 */
package com.bramero.vwechat.videomeeting.activity.bean;

import java.util.List;

/**
 * One video meeting of the list: its id and number, start time, host (realUserId), members
 * (realUserIds) and each member's meeting account (data: member id to virtual id).
 */
public class MeetingListBean {
    private String id;
    private int meetingNo;
    private String topic;
    private String startTime;
    private int duration;
    private String realUserId;
    /**
     * Null until set, and the getter hands back this same list rather than a copy.
     */
    private List<String> realUserIds;
    /**
     * Typed as Object with no conversion, so a reader has to check its type and cast it before
     * looking up a member's virtual id.
     */
    private Object data;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getMeetingNo() {
        return meetingNo;
    }

    public void setMeetingNo(int meetingNo) {
        this.meetingNo = meetingNo;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getRealUserId() {
        return realUserId;
    }

    public void setRealUserId(String realUserId) {
        this.realUserId = realUserId;
    }

    public List<String> getRealUserIds() {
        return realUserIds;
    }

    public void setRealUserIds(List<String> realUserIds) {
        this.realUserIds = realUserIds;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
