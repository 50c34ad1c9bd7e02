/*
 * Address book entry that can stand for a department, a person, a top contact or a yellow-page
 * item, told apart by the type field and the TYPE_ constants. It carries many string fields filled
 * through setters, and can be passed as a Parcelable or through Java serialization. The two routes
 * differ: the Parcel form holds only id, so an entry rebuilt by CREATOR has every other field at
 * its default, while serialization writes the fields declared here. Identity also rests on id
 * alone, through equals and hashCode.
 */
package com.bramero.vwechat.ui.address.weixin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramero.vwechat.NotProguard;

import java.io.Serializable;
import java.util.Objects;

/**
 * 通讯录实体
 */

@NotProguard
public class WeixinInfo extends com.bramero.migushanpao.SPWeixinInfo implements Parcelable, Serializable {

    /**
     * 部门
     */
    public static final int TYPE_DEPT = 0;
    /**
     * 人员
     */
    public static final int TYPE_PERSON = 1;
    /**
     * 联系人
     */
    public static final int TYPE_TOP_CONTACTS = 2;
    /**
     * 黄页
     */
    public static final int TYPE_YELLOW_PAGE = 3;

    /**
     * Like sort, roleAuth, visitAuth and type, this primitive reads as 0 until a setter or
     * constructor assigns it.
     */
    private long actTime;
    private String activation;
    private String avatar;
    /**
     * Held as a primitive boolean while the accessors use Boolean: getCheckBox never returns null,
     * and setCheckBox(null) throws NullPointerException when unboxing.
     */
    private boolean checkBox;
    private String clique;
    private String corpId;
    private String cropName;
    private String duty;
    private String email;
    private String firstSpell;
    /**
     * The entry's whole identity: equals, hashCode and the Parcel form use only this field. It may
     * be null, and two entries with null ids count as equal.
     */
    private String id;
    private String jobNum;
    private String memberName;
    private String orgNum;
    private String parentId;
    private String partFullName;
    private String partName;
    private String personNum;
    /**
     * Ten reserve slots, declared in text order so 10 follows 1; they survive Java serialization
     * but are dropped by the Parcel form.
     */
    private String reserveField1;
    private String reserveField10;
    private String reserveField2;
    private String reserveField3;
    private String reserveField4;
    private String reserveField5;
    private String reserveField6;
    private String reserveField7;
    private String reserveField8;
    private String reserveField9;
    private int roleAuth;
    private String sex;
    private String shortNum;
    private long sort;
    private String spell;
    private String telNum;
    /**
     * 是否是搜索结果
     */
    private boolean isSearch = false;
    /**
     * 0 部门 ；1 人员 ；2 联系人 ；3 黄页
     */
    private int type;
    private int visitAuth;

    /**
     * Android finds this field by name when unparcelling; createFromParcel goes through the
     * private Parcel constructor, so the result has only id set.
     */
    public static final Creator<WeixinInfo> CREATOR = new Creator<WeixinInfo>() {
        @Override
        public WeixinInfo createFromParcel(Parcel source) {
            return new WeixinInfo(source);
        }

        @Override
        public WeixinInfo[] newArray(int size) {
            // Returns an array of size null slots for the caller to fill.
            return new WeixinInfo[size];
        }
    };

    /**
     * Uses getClass rather than instanceof, so a subclass instance never equals a plain
     * WeixinInfo, and then compares id alone. Example: two entries with id "7" but different names
     * are equal, so a HashSet keeps only the first one added.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WeixinInfo info = (WeixinInfo) o;
        return Objects.equals(id, info.id);
    }

    public long getActTime() {
        return actTime;
    }

    public String getActivation() {
        return activation;
    }

    public String getAvatar() {
        return avatar;
    }

    public Boolean getCheckBox() {
        return checkBox;
    }

    public String getClique() {
        return clique;
    }

    public String getCorpId() {
        return corpId;
    }

    public String getCropName() {
        return cropName;
    }

    public String getDuty() {
        return duty;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstSpell() {
        return firstSpell;
    }

    public String getId() {
        return id;
    }

    public String getJobNum() {
        return jobNum;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getOrgNum() {
        return orgNum;
    }

    public String getParentId() {
        return parentId;
    }

    public String getPartFullName() {
        return partFullName;
    }

    public String getPartName() {
        return partName;
    }

    public String getPersonNum() {
        return personNum;
    }

    public String getReserveField1() {
        return reserveField1;
    }

    public String getReserveField10() {
        return reserveField10;
    }

    public String getReserveField2() {
        return reserveField2;
    }

    public String getReserveField3() {
        return reserveField3;
    }

    public String getReserveField4() {
        return reserveField4;
    }

    public String getReserveField5() {
        return reserveField5;
    }

    public String getReserveField6() {
        return reserveField6;
    }

    public String getReserveField7() {
        return reserveField7;
    }

    public String getReserveField8() {
        return reserveField8;
    }

    public String getReserveField9() {
        return reserveField9;
    }

    public int getRoleAuth() {
        return roleAuth;
    }

    public String getSex() {
        return sex;
    }

    public String getShortNum() {
        return shortNum;
    }

    public long getSort() {
        return sort;
    }

    public String getSpell() {
        return spell;
    }

    public String getTelNum() {
        return telNum;
    }

    public int getType() {
        return type;
    }

    public int getVisitAuth() {
        return visitAuth;
    }

    /**
     * Agrees with equals by hashing id alone, 0 when it is null. Changing id while the entry sits
     * in a HashSet or as a HashMap key leaves it filed under the old hash, so lookups miss it.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    /**
     * False unless setSearch(true) was called, since the field starts false.
     */
    public boolean isSearch() {
        return isSearch;
    }

    public void setActTime(long actTime) {
        this.actTime = actTime;
    }

    public void setActivation(String activation) {
        this.activation = activation;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCheckBox(Boolean checkBox) {
        this.checkBox = checkBox;
    }

    public void setClique(String clique) {
        this.clique = clique;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public void setCropName(String cropName) {
        this.cropName = cropName;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstSpell(String firstSpell) {
        this.firstSpell = firstSpell;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJobNum(String jobNum) {
        this.jobNum = jobNum;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setOrgNum(String orgNum) {
        this.orgNum = orgNum;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setPartFullName(String partFullName) {
        this.partFullName = partFullName;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public void setPersonNum(String personNum) {
        this.personNum = personNum;
    }

    public void setReserveField1(String reserveField1) {
        this.reserveField1 = reserveField1;
    }

    public void setReserveField10(String reserveField10) {
        this.reserveField10 = reserveField10;
    }

    public void setReserveField2(String reserveField2) {
        this.reserveField2 = reserveField2;
    }

    public void setReserveField3(String reserveField3) {
        this.reserveField3 = reserveField3;
    }

    public void setReserveField4(String reserveField4) {
        this.reserveField4 = reserveField4;
    }

    public void setReserveField5(String reserveField5) {
        this.reserveField5 = reserveField5;
    }

    public void setReserveField6(String reserveField6) {
        this.reserveField6 = reserveField6;
    }

    public void setReserveField7(String reserveField7) {
        this.reserveField7 = reserveField7;
    }

    public void setReserveField8(String reserveField8) {
        this.reserveField8 = reserveField8;
    }

    public void setReserveField9(String reserveField9) {
        this.reserveField9 = reserveField9;
    }

    public void setRoleAuth(int roleAuth) {
        this.roleAuth = roleAuth;
    }

    public void setSearch(boolean search) {
        isSearch = search;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setShortNum(String shortNum) {
        this.shortNum = shortNum;
    }

    public void setSort(long sort) {
        this.sort = sort;
    }

    public void setSpell(String spell) {
        this.spell = spell;
    }

    public void setTelNum(String telNum) {
        this.telNum = telNum;
    }

    /**
     * Meant to be one of the TYPE_ constants, 0 to 3; nothing checks the range, so any int is
     * stored.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setVisitAuth(int visitAuth) {
        this.visitAuth = visitAuth;
    }

    // Only the id is written to and read from a Parcel.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the private Parcel constructor: one string written here, one read there.
        // Adding a field means writing and reading it in the same order on both sides.
        dest.writeString(id);
    }

    /**
     * Leaves type at 0, which equals TYPE_DEPT, and id at null.
     */
    public WeixinInfo() {
    }
    /**
     * Enough to look an entry up by identity: list.contains(new WeixinInfo("42")) finds any entry
     * whose id is "42", since equals checks id only.
     */
    public WeixinInfo(String id) {
        this.id = id;
    }

    /**
     * Reads back the single string writeToParcel wrote; all other fields keep their defaults.
     */
    private WeixinInfo(Parcel in) {
        this.id = in.readString();
    }

    /**
     * Sets type only; entries built this way all have a null id and so are equal to each other.
     */
    public WeixinInfo(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        // 0 declares that the parceled data holds no file descriptors.
        return 0;
    }
}
