/*
 * Holds one task as string fields with plain getters and setters, and is marked @NotProguard. It
 * is Serializable so the whole object can be passed between components. No method validates or
 * links the fields, so the sender, the recipients, the status and the list type are kept exactly
 * as set.
 */
package com.bramero.vwechat.ui.im.model;

import com.bramero.vwechat.NotProguard;

/**
 * A task (1501-1508): who sent it to whom, title and content, attachment, status ("0" open, "1" done, "2" cancelled),
 * and which list it shows in.
 */
@NotProguard
public class TaskInfo implements java.io.Serializable {
    private String id;
    private String title;
    private String content;
    private String subject;
    private String type;
    /**
     * Kept as text, so "0", "1" and "2" must be compared with equals, not as numbers; any other
     * string is stored without a check.
     */
    private String status;
    private String listType;
    private String fromUserId;
    private String fromUsername;
    /**
     * userGroup and usernameGroup are separate strings, and nothing here keeps them in step.
     */
    private String userGroup;
    private String usernameGroup;
    /**
     * Its getter and setter keep this spelling, while the name field is attachmentName, so any
     * mapping by property name must use the two names as given.
     */
    private String attachementUrl;
    private String attachmentName;
    /**
     * A time held as text; nothing here parses it.
     */
    private String createTime1;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getListType() {
        return listType;
    }

    public void setListType(String listType) {
        this.listType = listType;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromUsername() {
        return fromUsername;
    }

    public void setFromUsername(String fromUsername) {
        this.fromUsername = fromUsername;
    }

    public String getUserGroup() {
        return userGroup;
    }

    public void setUserGroup(String userGroup) {
        this.userGroup = userGroup;
    }

    public String getUsernameGroup() {
        return usernameGroup;
    }

    public void setUsernameGroup(String usernameGroup) {
        this.usernameGroup = usernameGroup;
    }

    public String getAttachementUrl() {
        return attachementUrl;
    }

    public void setAttachementUrl(String attachementUrl) {
        this.attachementUrl = attachementUrl;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    public String getCreateTime1() {
        return createTime1;
    }

    public void setCreateTime1(String createTime1) {
        this.createTime1 = createTime1;
    }
}
