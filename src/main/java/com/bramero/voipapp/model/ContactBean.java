/*
 * Serializable holder of one contact's phone entry: contact id, display name, number, photo id, a
 * VOIP flag and a user name, each with a plain getter and setter. Because it implements
 * Serializable, it can be put in an Intent extra or a Bundle.
 */
package com.bramero.voipapp.model;

import java.io.Serializable;

/**
 * One phone number of a device contact, as the call screens look numbers up.
 */
public class ContactBean implements Serializable {
    private int contactId;
    private String displayName;
    private String phoneNum;
    /**
     * Boxed and starting at 0L rather than null, so getPhotoId returns 0 until it is set, although
     * setPhotoId(null) can still make it null.
     */
    private Long photoId = 0L;
    /**
     * Kept as an int flag; the values it takes are not defined in this class.
     */
    private int isVoip;
    private String userName;

    public int getContactId() {
        return contactId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public Long getPhotoId() {
        return photoId;
    }

    public void setPhotoId(Long photoId) {
        this.photoId = photoId;
    }

    public int getIsVoip() {
        return isVoip;
    }

    public void setIsVoip(int isVoip) {
        this.isVoip = isVoip;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
