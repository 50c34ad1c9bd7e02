/*
 * Declares the group-info presenter contract: owner check, leaving the chat, access to the group,
 * receiver registration, and showing members and refreshing info.
 */
package com.bramero.vwechat.chatgroup.info.presenter;

import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.createcompany.model.IActivityResult;

public interface IGroupInfoPresenter extends IActivityResult {

    boolean isGroupOwner();

    void exitGroupChat();

    GroupBean getGroup();

    void registerGroupReceiver();

    void showGroupMembers();

    void refreshGroupInfo();
}
