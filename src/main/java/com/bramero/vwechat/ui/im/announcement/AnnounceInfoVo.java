/*
 * Holds one announcement list entry as plain string fields with a getter and setter each. No
 * method checks or converts a value, so the pin and attachment markers stay text and must be
 * compared as strings.
 */
package com.bramero.vwechat.ui.im.announcement;

/**
 * A row of the announcement list (gateway 2001 announcementInfoList); isTop "1" pins it, hasAnnex "true" when it has attachments.
 */
public class AnnounceInfoVo {
    /**
     * Null until setId is called; the class has only the default constructor, so every field
     * starts null.
     */
    private String id;
    /**
     * Held as text; GGUtil names kept pages id_version.html and compares the version part as a
     * long, so a value that isn't a plain number counts there as -1.
     */
    private String version;
    private String announceTitle;
    private String announceContent;
    private String announceCover;
    private String hasAnnex;
    private String isTop;
    /**
     * Kept as given; nothing here parses or formats it.
     */
    private String sendTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAnnounceTitle() {
        return announceTitle;
    }

    public void setAnnounceTitle(String announceTitle) {
        this.announceTitle = announceTitle;
    }

    public String getAnnounceContent() {
        return announceContent;
    }

    public void setAnnounceContent(String announceContent) {
        this.announceContent = announceContent;
    }

    public String getAnnounceCover() {
        return announceCover;
    }

    public void setAnnounceCover(String announceCover) {
        this.announceCover = announceCover;
    }

    public String getHasAnnex() {
        return hasAnnex;
    }

    public void setHasAnnex(String hasAnnex) {
        this.hasAnnex = hasAnnex;
    }

    public String getIsTop() {
        return isTop;
    }

    public void setIsTop(String isTop) {
        this.isTop = isTop;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }
}
