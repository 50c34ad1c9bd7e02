/*
 * Defines how the group detail screen drives member actions: clicks on add, delete, exit, a member
 * and the member list, then setGroup followed by loadData to refresh, and release when finishing.
 */
package com.bramero.vwechat.chatgroup.info.presenter;

import com.bramero.vwechat.chatgroup.info.bean.GroupMemberInfoBean;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.createcompany.model.IActivityResult;

public interface IGroupMemberPresenter extends IActivityResult {

    void onAddMemberClick();
    
    void onDeleteMemberClick();
    
    void onExitClick();

    void loadData();
    
    void setGroup(GroupBean group);

    void onMemberClick(GroupMemberInfoBean member);

    void onMembersClick();

    void release();
    
}
