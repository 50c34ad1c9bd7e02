/*
 * Carries one favourite between the collection table and the screens as a plain Serializable bean.
 * Its setters store values without checks, and getTypeDisplayName turns the numeric type into the
 * label shown to users.
 */
package com.bramero.vwechat.collection.model;

import java.io.Serializable;

/**
 * One favourite (a row of CollectionDBHelper's collection table): type 1 note, 2 link, 3 file, 4 image, 5 video,
 * with its text, file, thumbnail, address, tags, star and times (epoch milliseconds). clientId names it across
 * devices when it is synchronised.
 */
public class CollectionItem implements Serializable {
    /**
     * The row id, which is 0 in a new object until setId is called.
     */
    private long id;
    private String clientId;
    /**
     * Expected to be 1 to 5; any other number is kept as it is and later labelled as "other".
     */
    private int type;
    private String title;
    private String content;
    private String filePath;
    private String thumbnailPath;
    private String url;
    /**
     * Nothing here sets the times, so a new item holds 0 until setCreateTime or setUpdateTime is
     * called.
     */
    private long createTime;
    private long updateTime;
    private String tags;
    /**
     * False in a new object until setStarred is called.
     */
    private boolean starred;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** The name of the kind of favourite, as the list and the detail page label it. */
    public String getTypeDisplayName() {
        // For example, type 4 returns the image label, while 0 or 6 fall to the default label.
        switch (type) {
            case 1:
                return "笔记";
            case 2:
                return "链接";
            case 3:
                return "文件";
            case 4:
                return "图片";
            case 5:
                return "视频";
            default:
                return "其他";
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }
}
