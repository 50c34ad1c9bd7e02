/*
 * Loads a group's member list for the members screen and opens a member's personal detail page on
 * tap. The group id comes from the "group_id" extra of the activity's intent, and the constructor
 * loads the members right away.
 */
package com.bramero.vwechat.chatgroup.members.presenter;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.chatgroup.common.model.GroupMemberModel;
import com.bramero.vwechat.chatgroup.info.bean.GroupMemberInfoBean;
import com.bramero.vwechat.chatgroup.members.view.IGroupMembersView;
import com.bramero.vwechat.contact.personaldetail.view.PersonalDetailActivity;

import java.util.List;

public class GroupMembersPresenter implements IGroupMembersPresenter{

    private final IGroupMembersView view;
    private final String groupId;

    public GroupMembersPresenter(IGroupMembersView view) {
        this.view = view;
        groupId = view.getActivity().getIntent().getStringExtra("group_id");
        // This runs inside the constructor, so the view must already accept showMembers when the
        // presenter is created.
        loadMembers();
    }

    private void loadMembers() {
        // The query runs on the calling thread, using the group id and the logged-in member's id.
        List members = new GroupMemberModel().queryMembersInGroup(groupId, LoginUtil.getMemberID());
        view.showMembers(members);
    }

    @Override
    public void onMemberClick(GroupMemberInfoBean member) {
        PersonalDetailActivity.launch(view.getActivity(),member.getMemberId());
    }
}
