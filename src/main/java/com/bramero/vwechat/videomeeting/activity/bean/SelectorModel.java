/*
 * Plain holder of one member in a picker, with one getter and setter per field and no checks.
 * Strings never set stay null, and selector starts false.
 */
package com.bramero.vwechat.videomeeting.activity.bean;

/**
 * A member picked for a video meeting: member id, meeting account (virtual id) and what the
 * pickers show of the member.
 */
public class SelectorModel {
    private String memberid;
    /**
     * The meeting account, not the member id. CreateReserveMeeting and EditReserveMeeting take
     * these ids, while the instant meeting calls take member ids.
     */
    private String virtualid;
    private String avatar;
    private String name;
    private String phone;
    private String duty;
    private String partName;
    /**
     * The picked flag the pickers read, false until setSelector changes it.
     */
    private boolean selector;

    public String getMemberid() {
        return memberid;
    }

    public void setMemberid(String memberid) {
        this.memberid = memberid;
    }

    public String getVirtualid() {
        return virtualid;
    }

    public void setVirtualid(String virtualid) {
        this.virtualid = virtualid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDuty() {
        return duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public String getPartName() {
        return partName;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public boolean isSelector() {
        return selector;
    }

    public void setSelector(boolean selector) {
        this.selector = selector;
    }
}
