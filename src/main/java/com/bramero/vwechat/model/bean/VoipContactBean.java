/*
 * Holds one VoIP contact's member id, department, phone number, name, source type, senior title
 * and call time, each with a getter and a setter. Identity depends only on the phone number:
 * equals and hashCode look at phoneNum and nothing else, so two beans with the same number but
 * different names count as equal.
 */
package com.bramero.vwechat.model.bean;

import com.bramero.vwechat.NotProguard;

/**
 * Voip联系人
 */
@NotProguard
public class VoipContactBean {
    private String dept;
    private String phoneNum;
    private String memberId;
    private String name;
    private long callTime;
    private int srcType;
    /**
     * 高层名称
     */
    private String highPositions;

    /**
     * Sets callTime to the current wall-clock millis at the moment of construction; highPositions
     * stays null until setHighPositions is called.
     */
    public VoipContactBean(String memberId, String dept, String phoneNum, String name, int srcType) {
        this.memberId = memberId;
        this.dept = dept;
        this.phoneNum = phoneNum;
        this.name = name;
        this.callTime = System.currentTimeMillis();
        this.srcType = srcType;
    }

    /**
     * Leaves every field at its default: strings are null, and callTime and srcType are 0.
     */
    public VoipContactBean() {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof VoipContactBean) {
            VoipContactBean bean = (VoipContactBean) obj;
            // Two non-null numbers are compared by content. If either number is null, they match
            // only when both are null, so two beans with no number set are equal.
            if (this.phoneNum != null && bean.getPhoneNum() != null) {
                return this.phoneNum.equals(bean.getPhoneNum());
            } else if (this.phoneNum == bean.getPhoneNum()) {
                return true;
            }
            return false;
        } else {
            if (obj == null) {
                return true;
            }
            return false;
        }
    }

    @Override
    public int hashCode() {
        // A null number hashes to 0, which stays consistent with equals treating two null numbers
        // as equal.
        return phoneNum != null ? phoneNum.hashCode() : 0;
    }

    public long getCallTime() {
        return callTime;
    }

    public String getDept() {
        return dept;
    }

    public String getHighPositions() {
        return highPositions;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public int getSrcType() {
        return srcType;
    }

    public void setCallTime(long callTime) {
        this.callTime = callTime;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public void setHighPositions(String highPositions) {
        this.highPositions = highPositions;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setSrcType(int srcType) {
        this.srcType = srcType;
    }
}
