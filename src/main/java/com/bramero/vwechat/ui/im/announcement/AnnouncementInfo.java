/*
 * Carries one announcement's title, text, picture address, sender and time window between screens.
 * It is Serializable so it can travel whole as an Intent extra, and every field is a string with a
 * plain getter and setter.
 */
package com.bramero.vwechat.ui.im.announcement;

import java.io.Serializable;

/**
 * An announcement with a picture, handed to AnnouncementDetailActivity as the extra "announcementInfo".
 */
public class AnnouncementInfo implements Serializable {
    private String announceTitle;
    private String content;
    /**
     * Stored as a string; this class neither checks nor loads it.
     */
    private String picUrl;
    private String sendTime;
    /**
     * Stored as given; nothing here compares it with sendTime or with the clock.
     */
    private String stopTime;
    private String sendOrgName;
    private String sendName;

    public String getAnnounceTitle() {
        return announceTitle;
    }

    public void setAnnounceTitle(String announceTitle) {
        this.announceTitle = announceTitle;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getStopTime() {
        return stopTime;
    }

    public void setStopTime(String stopTime) {
        this.stopTime = stopTime;
    }

    public String getSendOrgName() {
        return sendOrgName;
    }

    public void setSendOrgName(String sendOrgName) {
        this.sendOrgName = sendOrgName;
    }

    public String getSendName() {
        return sendName;
    }

    public void setSendName(String sendName) {
        this.sendName = sendName;
    }
}
