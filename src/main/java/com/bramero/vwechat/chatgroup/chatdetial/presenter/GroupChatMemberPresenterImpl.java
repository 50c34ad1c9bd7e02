/*
 * Extends the generic group member presenter for the chat detail grid: it builds the list of
 * member cells plus add and remove action cells, routes cell clicks by type, and tears down the
 * chat when the group page closes. The reloading flag links the disband steps: showDisbandConfirm
 * sets it, dissolveGroup clears it, and closeGroupPage skips clearing stored messages while it is
 * set. The group field comes from the superclass, and the activity sets it before loadData.
 */
package com.bramero.vwechat.chatgroup.chatdetial.presenter;

import android.app.Activity;
import android.content.Intent;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.chatgroup.chatdetial.bean.GroupChatMemberBean;
import com.bramero.vwechat.chatgroup.chatdetial.view.GroupChatMemberView;
import com.bramero.vwechat.chatgroup.common.model.GroupMemberModel;
import com.bramero.vwechat.chatgroup.info.bean.GroupMemberInfoBean;
import com.bramero.vwechat.chatgroup.info.presenter.GroupMemberPresenterImpl;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.IMGroupUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupChatMemberPresenterImpl extends GroupMemberPresenterImpl {
    /**
     * Same object as the superclass view, kept with the narrower type to reach showMembers and
     * quitGroup.
     */
    private final GroupChatMemberView view2;
    private boolean reloading = false;
    /**
     * The action cells are single instances reused on every reload; only their type is set.
     */
    private final GroupChatMemberBean addButton = new GroupChatMemberBean();
    private final GroupChatMemberBean deleteButton = new GroupChatMemberBean();

    public GroupChatMemberPresenterImpl(GroupChatMemberView memberView) {
        super(memberView);
        this.view2 = memberView;
        this.addButton.setType(GroupChatMemberBean.TYPE_ADD);
        this.deleteButton.setType(GroupChatMemberBean.TYPE_DELETE);
    }

    @Override
    public void closeGroupPage() {
        String encodedId = IMGroupUtil.encodeGroupId(group.getGroupId());
        // When not mid-disband, records the encoded id under delete_id and has MessageManager
        // delete this member's list and detail entries for the group.
        if (!reloading) {
            ACache.create().put("delete_id", encodedId);
            MessageManager.getInstance().deleteListNoWhat(encodedId, LoginUtil.getMemberID());
            MessageManager.getInstance().deleteDetailListInfos(encodedId, LoginUtil.getMemberID());
        }
        view2.quitGroup();
        // Broadcast of type 99 carrying the closed group's encoded id, sent after quitGroup has
        // started finishing the page.
        Intent intent = new Intent("com.bramero.vwechat.V3");
        intent.putExtra("type", 99);
        intent.putExtra("closeId", encodedId);
        view2.getActivity().sendBroadcast(intent);
    }

    @Override
    protected void finishActivity() {
        // Finishing goes through quitGroup so the caller receives the QuitGroup flag.
        view2.quitGroup();
    }

    @Override
    public void loadData() {
        super.loadData();
        // The superclass may leave group unset; nothing is built then.
        if (group == null) {
            return;
        }
        GroupMemberModel model = new GroupMemberModel();
        List<GroupMemberInfoBean> members = model.queryMembersInGroup(group.getGroupId(), group.getRoleId());
        view2.setMemberCount(members.size());
        List menu = new ArrayList();
        if (LoginUtil.getMemberID().equals(group.getCreateUserId())) {
            view2.setDissolveText();
            // Add appears only below 100 members; delete always appears for the creator.
            if (members.size() < 100) {
                menu.add(addButton);
            }
            menu.add(deleteButton);
        }
        List showingMembers = new ArrayList();
        // The grid holds at most 20 cells. Example: a creator with 50 members sees 18 members plus
        // add and delete; with 100 members, 19 plus delete; a non-creator sees up to 20 members.
        int i = Math.min(members.size(), 20 - menu.size());
        for (int index = 0; index < i; index++) {
            GroupMemberInfoBean memberInfoBean = members.get(index);
            showingMembers.add(new GroupChatMemberBean(memberInfoBean));
        }
        showingMembers.addAll(menu);
        view2.showMembers(showingMembers);
        // Groups of type 0 get no exit button and no QR code.
        if (group.getType() == 0) {
            view2.hideExitButton();
            view2.hideQrcodeLayout();
        }
        try {
            // If the local query returned fewer members than the comma-separated group member
            // string lists, or fewer than 3, removeMembers runs; a null member string throws here
            // and is only logged.
            if (members.size() < group.getGroupMembers().split(",").length || members.size() < 3) {
                removeMembers(members);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void showDisbandConfirm(List memberInfoBeans) {
        reloading = true;
        super.showDisbandConfirm(memberInfoBeans);
    }

    @Override
    public void dissolveGroup() {
        reloading = false;
        super.dissolveGroup();
    }

    @Override
    public void onMemberClick(GroupMemberInfoBean item) {
        // Items that are not GroupChatMemberBean are ignored.
        if (item instanceof GroupChatMemberBean) {
            GroupChatMemberBean member = (GroupChatMemberBean) item;
            switch (member.getType()) {
                case GroupChatMemberBean.TYPE_ADD:
                    onAddMemberClick();
                    break;
                case GroupChatMemberBean.TYPE_DELETE:
                    onDeleteMemberClick();
                    break;
                case GroupChatMemberBean.TYPE_DEFAULT:
                    super.onMemberClick(item);
                    break;
                default:
                    try {
                        super.onMemberClick(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 17 with an OK result triggers a full reload through the view.
        if (resultCode == Activity.RESULT_OK && 17 == requestCode) {
            view2.onDataChanged();
        }
    }
}
