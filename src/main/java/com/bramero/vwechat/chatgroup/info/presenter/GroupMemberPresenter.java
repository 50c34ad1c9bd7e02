/*
 * Fills IGroupMemberView with a group's member preview, its member count and the buttons the
 * current user may use, reading members from GroupMemberModel. The constructor stores the group
 * through setGroup and loads at once. loadData runs the superclass loading first, then uses the
 * inherited group field.
 */
package com.bramero.vwechat.chatgroup.info.presenter;

import android.app.Activity;
import android.content.Intent;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.chatgroup.common.model.GroupMemberModel;
import com.bramero.vwechat.chatgroup.info.bean.GroupMemberInfoBean;
import com.bramero.vwechat.chatgroup.info.view.IGroupMemberView;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;

import java.util.List;

public   class GroupMemberPresenter extends GroupMemberPresenterImpl {
    private IGroupMemberView view ;
    public GroupMemberPresenter(IGroupMemberView view, GroupBean group) {
        super(view);
        this.view = view ;
        this.setGroup(group);
        loadData() ;
    }

    @Override
    public void loadData() {
        super.loadData() ;
        if(group != null){
            List<GroupMemberInfoBean> members = new GroupMemberModel().queryMembersInGroup(group.getGroupId(), group.getRoleId());
            int type ;
            if (LoginUtil.getMemberID().equals(group.getCreateUserId())){
                view.showDeleteMemberButton();
                view.setDissolveText();
                // The creator can add members only below 100: at 99 members the button shows, and
                // at 100 it is hidden.
                if (members.size() < 100){
                    view.showAddMemberButton();
                }else {
                    view.hideAddMemberButton();
                }
                type = 4 ;
            }else{
                view.hideAddMemberButton();
                view.hideDeleteMemberButton();
                type = 6 ;
            }
            view.showMemberPreview(members, type);
            view.setMemberCount(members.size());
            // Type 0 hides the add, delete, QR and exit controls afterwards, overriding the
            // choices above.
            if(group.getType() == 0){
                view.hideAddMemberButton();
                view.hideDeleteMemberButton();
                view.hideQrcodeLayout();
                view.hideExitButton() ;
            }
            try {
                //获取群成员个数
                if (members.size() < group.getGroupMembers().split(",").length || members.size() < 3) {
                    removeMembers(members);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for request code 17 notifies the view.
        if (resultCode == Activity.RESULT_OK
                && 17 == requestCode) {
            view.onDataChanged();
        }
    }
}
