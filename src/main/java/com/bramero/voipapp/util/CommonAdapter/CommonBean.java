package com.bramero.voipapp.util.CommonAdapter;

/**
 * One member cell of the conference grid: default head, name (phone field), number (desc field),
 * whether the member is in the conference, muted, and its participant id there.
 */
public class CommonBean {
    private int photoId;
    private String phone;
    private String desc;
    private boolean isIn;
    private boolean mute;
    private String partId;

    public CommonBean(int photoId, String phone, String desc) {
        this.photoId = photoId;
        this.phone = phone;
        this.desc = desc;
    }

    public int getPhotoId() {
        return photoId;
    }

    public String getPhone() {
        return phone;
    }

    public String getDesc() {
        return desc;
    }

    public boolean getisIn() {
        return isIn;
    }

    public void setisIn(boolean isIn) {
        this.isIn = isIn;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public String getPartId() {
        return partId;
    }

    public void setPartId(String partId) {
        this.partId = partId;
    }
}
