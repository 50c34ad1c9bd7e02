/*
 * Holds one mail contact's name, address, phone, creation time, department, a sort key and a
 * selection flag, and can be serialized. Equality and hashing use the email address alone, while
 * ordering uses only the sort key, compared case-insensitively. Two contacts can therefore sort as
 * equal yet be unequal, or be equal yet sort apart.
 */
package com.bramero.vwechat.mail.bean;

import com.bramero.vwechat.NotProguard;

import java.io.Serializable;
import java.util.regex.Pattern;

@NotProguard
public class DailyContactBean implements Serializable, Comparable<DailyContactBean> {
    // 联系人名称
    private String contactName;
    // 邮件地址
    private String emailAddr;
    // 联系人电话
    private String telNum;
    // 联系人添加时间
    private long createTime;
    // 部门名称
    private String department;

    // 联系人名称简拼
    private String sortKey;
    // 是否选中
    private boolean isSelect;

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getEmailAddr() {
        return emailAddr;
    }

    public void setEmailAddr(String emailAddr) {
        this.emailAddr = emailAddr;
    }

    public String getTelNum() {
        return telNum;
    }

    public void setTelNum(String telNum) {
        this.telNum = telNum;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Two contacts are equal when their addresses are equal or both null; name, phone and the
     * other fields play no part, so a hash set keeps one contact per address.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DailyContactBean contact = (DailyContactBean) o;

        return emailAddr != null ? emailAddr.equals(contact.emailAddr)
                : contact.emailAddr == null;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    /**
     * Hashes the same single field that equals compares, giving 0 for a null address, so equal
     * contacts always share a hash code.
     */
    public int hashCode() {
        return emailAddr != null ? emailAddr.hashCode() : 0;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    // 字符串是否为数字
    public boolean isNumeric(String str) {

        // With matches() the whole string must consist of digits, and "*" also accepts zero
        // digits: "123" gives true, "12a" gives false, and "" gives true. The pattern is compiled
        // again on each call.
        Pattern pattern = Pattern.compile("[0-9]*");

        if (!pattern.matcher(str).matches()) {
            return false;
        }

        return true;
    }

    /**
     * A null sort key on either side is replaced by "" in place, so comparing changes both
     * objects; a null argument is ordered as if its key were "". For example, "abc" against "ABD"
     * differs first at c and d, so the result is negative.
     */
    @Override
    public int compareTo(DailyContactBean another) {
        if (sortKey == null) {
            sortKey = "";
        }
        if (another == null) {
            return sortKey.compareToIgnoreCase("");
        }
        if (another.getSortKey() == null) {
            another.setSortKey("");
        }
        return sortKey.compareToIgnoreCase(another.getSortKey());
    }
}
