/*
 * Holds one conference member as plain fields. Identity rests on the phone number alone, so a set
 * or map of members keeps at most one per number however the names or heads differ.
 */
package com.bramero.vwechat.ui.voip.voipselect.bean;

/**
 * One member of a phone conference: name, number and head. Two members are the same when their
 * numbers are.
 */
public class VoipMemBean {
    /**
     * Starts as the empty string, and setName also turns null into the empty string, but the
     * constructors store whatever name they are given.
     */
    private String name = "";
    private String phoneNum;
    private String avatar;

    public VoipMemBean() {
    }

    public VoipMemBean(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public VoipMemBean(String name, String phoneNum) {
        this.name = name;
        this.phoneNum = phoneNum;
    }

    public VoipMemBean(String name, String phoneNum, String avatar) {
        this.name = name;
        this.phoneNum = phoneNum;
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * A member with a null number equals no member, and the name and head are never compared.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof VoipMemBean && phoneNum != null && phoneNum.equals(((VoipMemBean) o).phoneNum);
    }

    @Override
    public int hashCode() {
        return phoneNum == null ? 0 : phoneNum.hashCode();
    }
}
