/*
 * Holds one group member as shown in the email recipient picker. It carries contact fields copied
 * from the member record, two sort keys built from the name, and a selection flag.
 */
package com.bramero.vwechat.chatgroup.email.bean;

import com.bramero.vwechat.NotProguard;

@NotProguard
public class EmailMemBean {
    private String emailAddress;
    private String memberName;
    private String telNum;
    private String memberId;
    private String avatar;
    /**
     * Full romanized name used for ordering; the model leaves it as six '#' characters when the
     * name has no Chinese characters.
     */
    private String pinyin;
    /**
     * Single uppercase index letter taken from the first pinyin character, or '#' when that is not
     * A–Z or the name has no Chinese.
     */
    private String shotPinyin;
    private String engType;  //英文标识，1:汉字  0：英文
    /**
     * Selection flag, false until set; picker rows toggle it and read it back for their checkbox
     * and avatar visibility.
     */
    private boolean state = false;

    public String getAvatar() {
        return avatar;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getEngType() {
        return engType;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getShotPinyin() {
        return shotPinyin;
    }

    public String getTelNum() {
        return telNum;
    }

    public boolean isState() {
        return state;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setEngType(String engType) {
        this.engType = engType;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setShotPinyin(String shotPinyin) {
        this.shotPinyin = shotPinyin;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public void setTelNum(String telNum) {
        this.telNum = telNum;
    }
}
