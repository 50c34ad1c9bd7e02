/*
 * Holds one member of a group chat as plain strings: role, activation, phone, name, avatar, id,
 * email, department and group id. Each field has a getter and setter. Instances are built either
 * empty and filled by setters, or from name, id and email only. toString prints all nine fields.
 */
package com.bramero.vwechat.chatgroup.info.bean;

import com.bramero.vwechat.NotProguard;

/**
 * Even the yes/no activation flag and the role id are kept as String, so callers compare text, not
 * booleans or numbers.
 */
@NotProguard public class GroupMemberInfoBean {
    /**
     *  担任职位
     */
    private String roleId;

    /**
     *  是否激活
     */
    private String activation;

    /**
     *  手机号
     */
    private String telNum;


    /**
     *  姓名
     */
    private String memberName;

    /**
     * 头像
     */
    private String avatar;

    /**
     * id
     */
    private String memberId;

    /**
     * email
     */
    private String emailAddress;

    /**
     * 部门
     */
    private String dept;


    /**
     * 群聊id
     */
    private String groupId;


    public String getActivation() {
        return activation;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDept() {
        return dept;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getTelNum() {
        return telNum;
    }

    /**
     * Any string is stored as given; no check limits activation to particular values.
     */
    public void setActivation(String activation) {
        this.activation = activation;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setTelNum(String telNum) {
        this.telNum = telNum;
    }

    /**
     * Field order here differs from the declaration order, starting with telNum; unset fields
     * print as the text null inside quotes.
     */
    @Override public String toString() {
        return "GroupMemberInfoBean{" +
            "telNum='" + telNum + '\'' +
            ", memberName='" + memberName + '\'' +
            ", avatar='" + avatar + '\'' +
            ", memberId='" + memberId + '\'' +
            ", emailAddress='" + emailAddress + '\'' +
            ", dept='" + dept + '\'' +
            ", groupId='" + groupId + '\'' +
            ", activation='" + activation + '\'' +
            ", roleId='" + roleId + '\'' +
            '}';
    }
    /**
     * Arguments are taken in the order name, id, email, and all three are String, so swapped
     * arguments still compile. The other six fields stay null until their setters run.
     */
    public GroupMemberInfoBean(String memberName, String memberId,String emailAddress) {

        this.memberName = memberName;
        this.memberId = memberId;
        this.emailAddress=emailAddress;
    }

    /**
     * Leaves every field null; values come in only through the setters.
     */
    public GroupMemberInfoBean() {
    }
}
