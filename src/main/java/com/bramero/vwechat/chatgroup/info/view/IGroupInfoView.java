/*
 * Lists the callbacks an info presenter uses to show the group icon, name and notice, to switch
 * between notice and empty hint, and to lock name and icon editing.
 */
package com.bramero.vwechat.chatgroup.info.view;

import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;

public interface IGroupInfoView {

    void loadGroupIcon(GroupBean group);

    void showNotice();

    void setNotice(String notice);

    void hideNotice();

    void showNoticeEmpty();

    void hideNoticeEmpty();

    void setGroupName(String name);

    void disableGroupName();

    void disableGroupIcon();

    void onNoOp();

}
