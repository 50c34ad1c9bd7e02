/*
 * Holds one work-platform app as a data record that is ordered by its float sort value, matched by
 * id, and passed between Android components as a Parcelable. compareTo looks only at sort, while
 * equals and hashCode look only at id. Two apps with the same sort but different ids therefore
 * compare as 0 yet are not equal, so a sorted list and a hash set can treat them differently. The
 * copy constructor and the parcel round trip carry the same seventeen fields. isThird, personalize
 * and isHideIcon are left out of both and come back at their defaults.
 */
package com.bramero.vwechat.ui.im.workplatform.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramero.vwechat.NotProguard;

@NotProguard
public class AppDTO implements Comparable<AppDTO>, Parcelable {

    /**
     * 是否关注
     */
    private int isAttend;
    /**
     * 包名
     */
    private String packageName;
    /**
     * 类型
     */
    private int type;
    /**
     * 名称
     */
    private String name;
    /**
     * ID
     */
    private String id;
    /**
     * 描述
     */
    private String description;
    /**
     * LOGO图标url
     */
    private String logo;
    /**
     * 是否预置
     */
    private int preset;
    /**
     * 是否取消关注
     */
    private int isCancelAttention;
    /**
     * ftpUrl.
     */
    private String ftpUrl;

    private int isThird;
    private String token;
    /**
     * 应用参数列表
     */
    private String paramList;
    private String paramFlag;
    /**
     * 顺序
     */
    private float sort;
    /**
     * 安全键
     */
    private String securityKey;
    private String personalize;

    /**
     * Starts at 0. Its accessors are isHideIcon() and setHideIcon(int), not the getIs/setIs names
     * the other flags use.
     */
    private int isHideIcon = 0;

    /**
     * 是否是系统预置应用
     */
    private int isSystemApp;

    /**
     * 是否免登录
     */
    private String isFreeLogin = "0";

    /**
     * Orders ascending by sort. With sorts 1.5 and 2.0, the first call returns -1 and the swapped
     * call returns 1. Because only < and > are used, a NaN sort compares as 0 against every value.
     */
    public int compareTo(AppDTO another) {
        if (this.getSort() > another.getSort()) {
            return 1;
        } else if (this.getSort() < another.getSort()) {
            return -1;
        } else {
            return 0;
        }
    }

    @Override
    public boolean equals(Object another) {
        if (this == another)
            return true;

        // Two instances with the same id count as equal regardless of every other field. Two
        // instances whose ids are both null also match.
        if (!(another instanceof AppDTO)) {
            return false;
        }
        String anotherId = ((AppDTO) another).getId();
        // A null id only matches another null id, so all instances built by the no-arg constructor
        // are equal to each other until setId is called.
        return id == null ? anotherId == null : id.equals(anotherId);
    }

    public String getDescription() {
        return description;
    }

    public String getFtpUrl() {
        return ftpUrl;
    }

    public String getId() {
        return id;
    }

    public int getIsAttend() {
        return isAttend;
    }

    public int getIsCancelAttention() {
        return isCancelAttention;
    }

    public String getIsFreeLogin() {
        return isFreeLogin;
    }

    public int getIsSystemApp() {
        return isSystemApp;
    }

    public int getIsThird() {
        return isThird;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getParamFlag() {
        return paramFlag;
    }

    public String getParamList() {
        return paramList;
    }

    public String getPersonalize() {
        return personalize;
    }

    public int getPreset() {
        return preset;
    }

    public String getSecurityKey() {
        return securityKey;
    }

    public float getSort() {
        return sort;
    }

    public String getToken() {
        return token;
    }

    public int getType() {
        return type;
    }

    /**
     * With a null id, getId().hashCode() throws NullPointerException, which is caught and printed
     * before 0 is returned. All null-id instances therefore hash to 0, in step with equals
     * treating them as equal.
     */
    @Override
    public int hashCode() {
        try {
            return this.getId().hashCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int isHideIcon() {
        return isHideIcon;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFtpUrl(String ftpUrl) {
        this.ftpUrl = ftpUrl;
    }

    public void setHideIcon(int isHideIcon) {
        this.isHideIcon = isHideIcon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsAttend(int isAttend) {
        this.isAttend = isAttend;
    }

    public void setIsCancelAttention(int isCancelAttention) {
        this.isCancelAttention = isCancelAttention;
    }

    public void setIsFreeLogin(String isFreeLogin) {
        this.isFreeLogin = isFreeLogin;
    }

    public void setIsSystemApp(int isSystemApp) {
        this.isSystemApp = isSystemApp;
    }

    public void setIsThird(int isThird) {
        this.isThird = isThird;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setParamFlag(String paramFlag) {
        this.paramFlag = paramFlag;
    }

    public void setParamList(String paramList) {
        this.paramList = paramList;
    }

    public void setPersonalize(String personalize) {
        this.personalize = personalize;
    }

    public void setPreset(int preset) {
        this.preset = preset;
    }

    public void setSecurityKey(String securityKey) {
        this.securityKey = securityKey;
    }

    public void setSort(float sort) {
        this.sort = sort;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setType(int type) {
        this.type = type;
    }

    public AppDTO() {
    }

    /**
     * A null source leaves every field at its default, so isFreeLogin stays "0". String fields are
     * shared with the source, which links nothing between the two objects because String is
     * immutable.
     */
    public AppDTO(AppDTO app) {
        if (app != null) {
            this.setId(app.getId());
            this.setLogo(app.getLogo());
            this.setName(app.getName());
            this.setType(app.getType());
            this.setPackageName(app.getPackageName());
            this.setIsAttend(app.getIsAttend());
            this.setDescription(app.getDescription());
            this.setFtpUrl(app.getFtpUrl());
            this.setIsCancelAttention(app.getIsCancelAttention());
            this.setIsFreeLogin(app.getIsFreeLogin());
            this.setIsSystemApp(app.getIsSystemApp());
            this.setParamFlag(app.getParamFlag());
            this.setToken(app.getToken());
            this.setPreset(app.getPreset());
            this.setParamList(app.getParamList());
            this.setSort(app.getSort());
            this.setSecurityKey(app.getSecurityKey());
        }

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A field added, removed or
     * moved in one method must be matched in the other, or every later value is read into the
     * wrong field or as the wrong type.
     */
    protected AppDTO(Parcel in) {
        description = in.readString();
        id = in.readString();
        logo = in.readString();
        name = in.readString();
        ftpUrl = in.readString();
        isCancelAttention = in.readInt();
        isAttend = in.readInt();
        type = in.readInt();
        preset = in.readInt();
        isFreeLogin = in.readString();
        token = in.readString();
        paramList = in.readString();
        paramFlag = in.readString();
        packageName = in.readString();
        isSystemApp = in.readInt();
        sort = in.readFloat();
        securityKey = in.readString();
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeString(id);
        dest.writeString(logo);
        dest.writeString(name);
        dest.writeString(ftpUrl);
        dest.writeInt(isCancelAttention);
        dest.writeInt(isAttend);
        dest.writeInt(type);
        dest.writeInt(preset);
        dest.writeString(isFreeLogin);
        dest.writeString(token);
        dest.writeString(paramList);
        dest.writeString(paramFlag);
        dest.writeString(packageName);
        dest.writeInt(isSystemApp);
        dest.writeFloat(sort);
        dest.writeString(securityKey);
    }

    /**
     * Android uses this to rebuild AppDTO instances from a parcel. newArray only allocates an
     * array of nulls of the requested size.
     */
    public static final Creator<AppDTO> CREATOR = new Creator<AppDTO>() {
        @Override
        public AppDTO createFromParcel(Parcel in) {
            return new AppDTO(in);
        }

        @Override
        public AppDTO[] newArray(int size) {
            return new AppDTO[size];
        }
    };

}
