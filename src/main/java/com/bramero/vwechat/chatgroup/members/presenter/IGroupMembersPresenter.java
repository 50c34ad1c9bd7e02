/*
 * Declares the single callback the members screen uses when a member is tapped.
 */
package com.bramero.vwechat.chatgroup.members.presenter;

import com.bramero.vwechat.chatgroup.info.bean.GroupMemberInfoBean;

public interface IGroupMembersPresenter {

    void onMemberClick(GroupMemberInfoBean members);

}
