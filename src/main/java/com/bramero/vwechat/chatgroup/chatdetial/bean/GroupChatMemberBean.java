/*
 * Group member record that also carries a cell type, so one grid list can hold real members beside
 * add and remove action cells. The copy constructor copies a member's fields and marks it as a
 * default member, while the no-argument constructor leaves type at 0, which is also the default.
 */
package com.bramero.vwechat.chatgroup.chatdetial.bean;

import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.chatgroup.info.bean.GroupMemberInfoBean;

@NotProguard
public class GroupChatMemberBean extends GroupMemberInfoBean {

    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_DELETE = 1;
    public static final int TYPE_ADD = 2;

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public GroupChatMemberBean (GroupMemberInfoBean infoBean) {
        setAvatar(infoBean.getAvatar());
        setGroupId(infoBean.getGroupId());
        setDept(infoBean.getDept());
        setTelNum(infoBean.getTelNum());
        setEmailAddress(infoBean.getEmailAddress());
        setMemberName(infoBean.getMemberName());
        setMemberId(infoBean.getMemberId());
        setType(TYPE_DEFAULT);
    }

    public GroupChatMemberBean() {
    }
}
