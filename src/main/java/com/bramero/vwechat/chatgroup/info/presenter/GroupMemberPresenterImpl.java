/*
 * Shows and edits a chat group's membership for a GroupMemberOptView. It opens the contact picker
 * to add or remove members, confirms leaving or dissolving the group, and sends each change
 * through RequestNetty with a matching IRequestListener. After adding or removing members, the
 * listeners copy the server's member list into the shared group bean. After leaving or dissolving,
 * they delete the group locally. They report through toasts, dialogs or a finished activity.
 * setGroup must run first, since most handlers do nothing while group is null. loadData registers
 * a MyGroupChangedReceive whose events arrive in onGroupChanged, and release unregisters it.
 */
package com.bramero.vwechat.chatgroup.info.presenter;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.widget.Toast;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.chatgroup.info.bean.GroupMemberInfoBean;
import com.bramero.vwechat.chatgroup.info.view.GroupMemberOptView;
import com.bramero.vwechat.chatgroup.members.view.GroupMembersActivity;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.chatgroup.model.GroupsModel;
import com.bramero.vwechat.contact.db.GroupDataBase;
import com.bramero.vwechat.contact.personaldetail.view.PersonalDetailActivity;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.util.ChatManager;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.netty.RequestNetty;
import com.bramero.vwechat.network.observer.MyGroupChangedReceive;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.contact.ContactCallback;
import com.bramero.vwechat.ui.contact.ContactConfirmButtonStyle;
import com.bramero.vwechat.ui.contact.ContactItem;
import com.bramero.vwechat.ui.contact.PreselectedContactItem;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.contact.ContactsItemProviderImpl;
import com.bramero.vwechat.ui.contact.bean.PickMode;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.util.Nulls;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Left abstract for a subclass to complete. The class passes itself as the callback to its own
 * MyGroupChangedReceive, so group change events come back to onGroupChanged.
 */
public abstract class GroupMemberPresenterImpl implements IGroupMemberPresenter,
        MyGroupChangedReceive.OnGroupChanged {

    /**
     * Set only through setGroup and read by every handler and listener. The add and delete
     * listeners replace its member string in place, so later reads see the server's latest list.
     */
    protected GroupBean group;
    final GroupMemberOptView view;
    private final MyGroupChangedReceive groupChangedReceiver;
    private final IRequestListener refreshListener;
    final IRequestListener deleteMemberListener;
    private final IRequestListener addMemberListener;
    private final IRequestListener exitGroupListener;
    private final IRequestListener dissolveGroupListener;
    private final ContactCallback addMemberCallback;
    /**
     * Holds the current member ids minus the signed-in user. It is rebuilt on each
     * onAddMemberClick and read by the picker callback and item provider to keep existing members
     * out of the new selection.
     */
    private final List memberIds;

    public GroupMemberPresenterImpl(GroupMemberOptView view) {
        // Created with group id 0. loadData sets the real id just before register(). The listed
        // relation types are the ones onGroupChanged tells apart.
        groupChangedReceiver = new MyGroupChangedReceive(0L, LoginUtil.getMemberID(),
                Arrays.asList(8, 3, 5, 4), this);
        refreshListener = new IRequestListener() {
            @Override
            public void onSuccess(Object result) {
                // Results that are not a MyGroup are ignored.
                if (!(result instanceof VWTProtocol.MyGroup)) {
                    return;
                }
                final VWTProtocol.MyGroup myGroup = (VWTProtocol.MyGroup) result;

                // An unchanged comma-joined member string means there is nothing to redraw. This
                // listener only triggers a view refresh and never copies the new list into group.
                if (group.getGroupMembers().equals(myGroup.getGroupMembers())) {
                    return;
                }

                view.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.onDataChanged();
                    }
                });
            }

            @Override
            public void onFailed(final Object stateCode) {
                // Only states -3008 and -3007 act here. The group is deleted from the local
                // database, a text entry is added to its chat, and a dialog is shown whose confirm
                // button finishes the activity. Other states are ignored.
                final int state = (Integer) stateCode;
                view.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (state == -3008 || state == -3007) {
                            GroupDataBase.deleteGroup(group);// 删除群组
                            String message = "管理员已更新群成员，群组已解散";
                            new ChatManager(view.getActivity()).addGroupText(group,
                                    message, System.currentTimeMillis());
                            showDialog(message);
                        }
                    }
                });
            }
        };
        memberIds = new ArrayList();
        deleteMemberListener = new IRequestListener() {
            @Override
            public void onSuccess(Object result) {
                final VWTProtocol.MyGroup group = (VWTProtocol.MyGroup) result;
                // The server's member list replaces the local one before the view is refreshed, so
                // onDataChanged sees the removal.
                GroupMemberPresenterImpl.this.group.setGroupMembers(group.getGroupMembers());

                // showLoading runs once the response arrives, pairing with the hideLoading call
                // made before each request in this class.
                view.showLoading();
                view.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.onDataChanged();
                        view.showToast2(view.getActivity().getString(R.string.delete_member_success));
                    }
                });
            }

            @Override
            public void onFailed(Object stateCode) {
                // A null or non-integer state makes the cast throw, and the catch leaves state at
                // 0. That falls to the generic delete-failed toast.
                int state = 0;
                try {
                    state = (int) stateCode;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // States -3010 and -3009 end the screen instead of showing an error. A chat entry
                // is added, the local group is deleted and the activity finished.
                if (state == -3010 || state == -3009) {
                    new ChatManager(view.getActivity()).addGroupText(group,
                            String.format("您%s", "已解散群组"), System.currentTimeMillis());
                    GroupDataBase.deleteGroup(group);
                    view.showLoading();
                    finishActivity();
                } else {
                    view.showLoading();
                    view.showToast2(view.getActivity().getString(R.string.delete_member_failed));
                }
            }
        };
        addMemberListener = new IRequestListener() {
            @Override
            public void onSuccess(Object result) {
                final VWTProtocol.MyGroup group = (VWTProtocol.MyGroup) result;
                // As on the delete path, the returned member list overwrites the local one before
                // the view refreshes.
                GroupMemberPresenterImpl.this.group.setGroupMembers(group.getGroupMembers());

                view.showLoading();
                view.showToast2(view.getActivity().getString(R.string.add_member_success));
                view.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.onDataChanged();
                    }
                });
            }

            @Override
            public void onFailed(Object stateCode) {
                // Every add failure gets the same toast, and no state code is inspected.
                view.showLoading();
                view.showToast2(view.getActivity().getString(R.string.add_member_failed));
            }
        };

        exitGroupListener = new IRequestListener() {
            @Override
            public void onSuccess(Object result) {
                // If the local delete throws, onFailed(null) leaves state at 0 and shows the
                // exit-failed toast. Because of that, onSuccess and onFailed cannot keep calling
                // each other.
                try {
                    GroupDataBase.deleteGroup(group);
                } catch (Exception e) {
                    onFailed(null);
                    return;
                }
                view.showLoading();
                view.showToast2(view.getActivity().getString(R.string.exit_success));
                closeGroupPage();
            }

            @Override
            public void onFailed(Object stateCode) {
                int state = 0;
                try {
                    state = (int) stateCode;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // States -3009 and -3008 are handled like a completed exit. After a chat entry is
                // added, onSuccess(null) runs the normal local cleanup and closes the page.
                if (state == -3009 || state == -3008) {
                    new ChatManager(view.getActivity()).addGroupText(group,
                            view.getActivity().getString(R.string.you_have_left_the_group), System.currentTimeMillis());
                    onSuccess(null);
                } else {
                    view.showLoading();
                    view.showToast2(view.getActivity().getString(R.string.exit_failed));
                }
            }
        };
        dissolveGroupListener = new IRequestListener() {
            @Override
            public void onSuccess(Object result) {
                // The local delete must succeed before anything is shown. If it throws,
                // onFailed(null) shows the dissolve-failed toast.
                try {
                    GroupDataBase.deleteGroup(group);
                } catch (Exception e) {
                    onFailed(null);
                    return;
                }
                view.showLoading();
                view.showToast2(view.getActivity().getString(R.string.dissolve_success));
                // closeGroupPage is public and can be overridden. The explicit finish that follows
                // still closes this activity whatever an override does.
                closeGroupPage();
                view.getActivity().finish();
            }

            @Override
            public void onFailed(Object stateCode) {
                view.showLoading();
                view.showToast2(view.getActivity().getString(R.string.dissolve_failed));
            }
        };
        addMemberCallback = new ContactCallback.ContactCallbackImpl() {
            @Override
            public boolean acceptInGroup(WeixinInfo person, List selectedList) {
                // Hides people already in the group, using memberIds as filled by
                // onAddMemberClick.
                return !memberIds.contains(person.getId());
            }

            @Override
            public boolean acceptInList(WeixinInfo person,
                                        List selectedItems) {
                // Refuses a further pick once 99 people are selected. The group's resulting total
                // is checked separately in waitAndCountDown.
                if (selectedItems != null && selectedItems.size() >= 99) {
                    view.showToast2(view.getActivity().getString(R.string.group_member_limit_reached));
                    return false;
                }

                return super.acceptInList(person, selectedItems);
            }

            // Runs when the picker confirms, and sends only selected ids missing from the group's
            // comma list. Example: a group of 95 with 6 new picks totals 101, which is over 100. A
            // toast is shown, the latch is counted down here, and false is returned without
            // calling super. With 5 new picks the total is exactly 100, and they are sent to
            // addGroupMembers.
            @Override
            public boolean waitAndCountDown(List selectedItems, CountDownLatch countDownLatch) {
                if (selectedItems != null && !selectedItems.isEmpty()) {
                    try {
                        String groupMembers = group.getGroupMembers();
                        List newMembers = new ArrayList();
                        for (WeixinInfo info : (List<WeixinInfo>) selectedItems) {
                            if (!Arrays.asList(groupMembers.split(",")).contains(info.getId())) {
                                newMembers.add(info.getId());
                            }
                        }

                        // If every pick is already a member, no request is made and control goes
                        // straight to super.
                        if (!newMembers.isEmpty()) {
                            if (newMembers.size() + groupMembers.split(",").length > 100) {
                                view.showToast2(view.getActivity().getString(R.string.group_member_limit_reached));
                                countDownLatch.countDown();
                                return false;
                            }

                            view.hideLoading();
                            RequestNetty.addGroupMembers(Long.parseLong(group.getGroupId()),
                                    newMembers, addMemberListener);
                        }
                    } catch (Exception e) {
                        // A non-numeric group id or a null member string ends here. The toast is
                        // shown and super still runs.
                        view.showToast2(view.getActivity().getString(R.string.operation_failed));
                    }
                }

                return super.waitAndCountDown(selectedItems, countDownLatch);
            }
        };
        // The field is assigned last, but the listeners above capture the constructor parameter,
        // which is the same view.
        this.view = view;
    }

    /**
     * Shows a non-cancelable prompt on the UI thread whose only button finishes the activity.
     * Nothing happens without an activity, and errors while building or showing the dialog are
     * swallowed.
     */
    private void showDialog(final String message) {
        if (view.getActivity() == null) {
            return;
        }

        view.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    new MyAlertDialog.Builder(view.getActivity())
                            .setTitle(R.string.common_prompt)
                            .setCancelable(false)
                            .setMessage(message)
                            .setPositiveButton(R.string.common_confirm, new OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    view.getActivity().finish();
                                }
                            }).show();
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onMembersClick() {
        // Without a group, the members screen still opens, with an empty group id.
        if (group == null) {
            GroupMembersActivity.launch(view.getActivity(), "");
            return;
        }
        GroupMembersActivity.launch(view.getActivity(), group.getGroupId());
    }

    @Override
    public void setGroup(GroupBean group) {
        this.group = group;
    }

    @Override
    public void onDeleteMemberClick() {
        if (group == null) {
            return;
        }

        // Members are read again from GroupsModel by id rather than from the in-memory bean. The
        // signed-in user is dropped so they are not offered as a deletion candidate.
        String str = new GroupsModel().getGroupById(group.getGroupId()).getGroupMembers();
        String[] arrs = str.split(",");
        List memberIds = new ArrayList();
        memberIds.addAll(Arrays.asList(arrs));
        memberIds.remove(LoginUtil.getMemberID());

        List members = new WeixinService().getGroupMemberByIds(memberIds);

        // If none of the ids resolve to a known person, the picker is not opened.
        if (Nulls.isEmptyCollection(members)) {
            return;
        }

        // The resolved members become the preset choices and are also passed to
        // DeleteContactCallback. It uses their count to choose between a direct removal and a
        // disband confirmation.
        new ContactsBuilder()
                .addFlag(2)
                .addFlag(64)
                .setConfirmButtonStyle(new ContactConfirmButtonStyle.ContactConfirmButtonStyleImpl() {
                    @Override
                    public String getText() {
                        return view.getActivity().getString(R.string.delete);
                    }

                    @Override
                    public int getBackgroundColor() {
                        // Returns a drawable resource id for the delete button background.
                        return R.drawable.button_del;
                    }
                })
                .setPresetContacts(members).setTag("search_history_group").setCallback(new DeleteContactCallback(members)).start(view.getActivity());
    }

    @Override
    public void onExitClick() {
        if (group == null) {
            return;
        }

        try {
            // Only the group's creator dissolves it. Everyone else confirms and then leaves
            // through leaveGroup with exitGroupListener.
            if (!LoginUtil.getMemberID().equals(group.getCreateUserId())) {
                OnClickListener cancelBtnClickListener = new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };

                OnClickListener btnOKClickListener = new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        view.hideLoading();
                        RequestNetty.leaveGroup(Long.parseLong(group.getGroupId()),
                                exitGroupListener);
                    }
                };
                new MyAlertDialog.Builder(view.getActivity())
                        .setTitle(R.string.common_prompt)
                        .setCancelable(false)
                        .setMessage(R.string.group_exit_confirm)
                        .setPositiveButton(R.string.common_confirm, btnOKClickListener)
                        .setNegativeButton(R.string.common_cancel, cancelBtnClickListener)
                        .show();
            } else {
                dissolveGroup();
            }
        } catch (Exception e) {
            // Any exception while comparing ids or building the dialog shows a generic failure
            // toast, then calls showLoading.
            Toast.makeText(view.getActivity(), view.getActivity().getString(R.string.operation_failed), Toast.LENGTH_SHORT).show();
            view.showLoading();
        }
    }

    public void closeGroupPage() {
        view.getActivity().finish();
    }

    protected void finishActivity() {
        view.getActivity().finish();
    }

    @Override
    public void loadData() {
        // With no group set, the user is told the group was disbanded, and confirming the dialog
        // finishes the activity.
        if (group == null) {
            showDialog(view.getActivity().getString(R.string.group_has_been_disbanded));
            return;
        }

        try {
            // A non-numeric group id makes parseLong throw before register, so no change events
            // are received. The error is only logged.
            groupChangedReceiver.setGroupId(Long.parseLong(group.getGroupId()));
            groupChangedReceiver.register();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirms a removal that would leave too few members. The request is sent only on confirm and
     * reuses deleteMemberListener.
     */
    protected void showDisbandConfirm(final List ids) {
        view.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OnClickListener matterMgr = new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        view.hideLoading();
                        long groupId = Long.parseLong(group.getGroupId());
                        RequestNetty.removeGroupMembers(groupId, ids, deleteMemberListener);
                    }
                };

                OnClickListener pendingbtnCancelClickListener = new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };

                new MyAlertDialog.Builder(view.getActivity())
                        .setTitle(R.string.common_prompt)
                        .setCancelable(false)
                        .setMessage(R.string.group_confirm_disband)
                        .setPositiveButton(R.string.common_confirm, matterMgr)
                        .setNegativeButton(R.string.common_cancel, pendingbtnCancelClickListener)
                        .show();
            }
        });
    }

    /**
     * Asks the creator to confirm, then calls quitGroup. Its success path deletes the local group
     * and closes the page.
     */
    public void dissolveGroup() {
        if (group == null) {
            return;
        }

        OnClickListener btnOKClickListener = new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                view.hideLoading();
                RequestNetty.quitGroup(Long.parseLong(group.getGroupId()),
                        dissolveGroupListener);
            }
        };
        OnClickListener disabledListener = new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        new MyAlertDialog.Builder(view.getActivity())
                .setTitle(R.string.common_prompt)
                .setCancelable(false)
                .setMessage(R.string.group_exit_message)
                .setPositiveButton(R.string.common_confirm, btnOKClickListener)
                .setNegativeButton(R.string.common_cancel, disabledListener).show();
    }

    /**
     * Sends the member list to the server for a sync handled by refreshListener. Removed ids are
     * taken out only when the list has fewer than 3 entries. For "a,b" with b removed, [a] is
     * sent; with 3 or more entries the list goes unchanged.
     */
    protected void removeMembers(List removed) {
        try {
            String[] split = group.getGroupMembers().split(",");
            List members = new ArrayList(Arrays.asList(split));

            if (members.isEmpty()) {
                return;
            }

            // 判断是否群组已经低于3人
            if (removed != null && members.size() < 3) {
                for (GroupMemberInfoBean bean : (List<GroupMemberInfoBean>) removed) {
                    members.remove(bean.getMemberId());
                }
            }

            // Any failure, such as a null group or non-numeric id, is only logged, and no request
            // is sent.
            long groupId = Long.parseLong(group.getGroupId());

            RequestNetty.syncGroupMembers(groupId, members, refreshListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGroupChanged(int relationType, final VWTProtocol.MyGroup group) {
        // Events for other groups are dropped. The ids are compared as strings because the bean
        // keeps its id as text.
        if (!this.group.getGroupId().equals(String.valueOf(group.getGroupId()))) {
            return;
        }

        // Types 8 and 3 end in the blocking dialog that finishes the activity. Any other type only
        // refreshes the view.
        if (relationType == 8 || relationType == 3) {
            String str = null;
            try {
                // getFrom is read as a status code, and a nonzero code is turned into text by
                // groupStatusText. Code -3009 prefixes the operating members' names joined with
                // '、', and -3010 prefixes the creator's name. If parsing fails, str stays null.
                int from = Integer.valueOf(group.getFrom());

                if (from != 0) {
                    str = ChatManager.groupStatusText(from);
                }

                if (from == -3009) {
                    try {
                        String[] operationMembers = group.getOperationMembers()
                                .split(",");
                        str = new WeixinService().getMemberNameStrsAll(
                                operationMembers).replace(",", "、")
                                + str;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (from == -3010) {
                    str = new WeixinService().getWeixinMenberNameByID(
                            group.getCreateUserId(), view.getActivity()) + str;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // For type 8 on a group that is neither destroyed nor marked least-organization, the
            // dialog names who removed the user. It falls back to the administrator string when
            // the name lookup comes back empty.
            if (relationType == 8 && group.getDestroy() != 1
                    && !group.getIsLeastOrganization()) {
                String name = new WeixinService().getWeixinMenberNameByID(
                        group.getFrom(), null);
                showDialog(String.format("%s将您移出群聊", StringUtils.isEmpty(name) ? view.getActivity()
                        .getString(R.string.administrator) : name));
            } else if (StringUtils.isEmpty(str)) {
                // With no status text, a fixed message is built around the name looked up from
                // getFrom, or around the administrator string.
                String name = new WeixinService().getWeixinMenberNameByID(group.getFrom(),
                        null);
                showDialog(String.format("%s%s", StringUtils.isEmpty(name) ? view.getActivity()
                                .getString(R.string.administrator) : name,
                        "已解散群组"));
            } else {
                showDialog(str);
            }
        } else {
            view.onDataChanged();
        }
    }

    @Override
    public void release() {
        try {
            // Unregister failures are only logged.
            groupChangedReceiver.unregister();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMemberClick(GroupMemberInfoBean memberInfo) {
        // Requires a group even though only the member id is used to open the detail page.
        if (group == null) {
            return;
        }

        PersonalDetailActivity.launch(view.getActivity(), memberInfo.getMemberId());
    }

    @Override
    public void onAddMemberClick() {
        if (group == null) {
            return;
        }

        try {
            // memberIds is rebuilt from the current bean each time, so the picker callback and
            // item provider see the present membership.
            ArrayList members = new ArrayList(Arrays.asList(group.getGroupMembers().split(",")));
            memberIds.clear();
            memberIds.addAll(members);
            memberIds.remove(LoginUtil.getMemberID());

            // Existing members are preset as selected. The picker uses the corp id as its keyword
            // and hands the final choice to addMemberCallback.
            new ContactsBuilder()
                    .addFlag(2)
                    .addFlag(16)
                    .addFlag(4096)
                    .addFlag(64)
                    .addFlag(32768).setPresetSelected(memberIds)
                    .setItemProvider(new ContactsItemProviderImpl() {
                        @Override
                        public ContactItem createItem(WeixinInfo info, PickMode mode) {
                            // Existing members and the current user get PreselectedContactItem instead of
                            // the default item.
                            if (memberIds.contains(info.getId())
                                    || info.getId().equals(LoginUtil.getMemberID())) {
                                return new PreselectedContactItem(info, mode);
                            }

                            return super.createItem(info, mode);
                        }
                    }).setKeyword(LoginUtil.getCorpID()).setTitle(view.getActivity().getString(R.string.add_group_members))
                    .setCallback(addMemberCallback).setTag("search_history_group")
                    .start(view.getActivity());
        } catch (Exception e) {
            Toast.makeText(view.getActivity(), view.getActivity().getString(R.string.operation_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Picker callback for removal. list holds the candidates that were offered, which exclude the
     * signed-in user.
     */
    private class DeleteContactCallback extends ContactCallback.ContactCallbackImpl {
        List list;

        DeleteContactCallback(List list) {
            this.list = list;
        }

        @Override
        public boolean acceptInList(final WeixinInfo person, final List selectedItems) {
            // Warns but still accepts when fewer than 3 candidates would remain. With 4 candidates
            // and 2 selected, 4 - 2 = 2 triggers the toast.
            if (list != null && selectedItems != null && list.size()
                    - selectedItems.size() < 3) {
                view.showToast2(view.getActivity()
                        .getString(R.string.group_member_too_low_will_disband));
            }

            return super.acceptInList(person, selectedItems);
        }

        /**
         * Collects the selected ids for removal. If fewer than 2 candidates would remain, the
         * disband confirmation is shown first; for example, 3 candidates with 2 picked leaves 1.
         * Otherwise removeGroupMembers is sent at once. Returns true only when something was
         * selected.
         */
        @Override
        public boolean waitAndCountDown(final List selectedItems, final CountDownLatch countDownLatch) {
            boolean result = false;

            List<String> strs = new ArrayList();
            strs.clear();
            if (selectedItems.size() != 0) {
                for (int i = 0; i < selectedItems.size(); i++) {
                    strs.add(((WeixinInfo) selectedItems.get(i)).getId());
                }

                if (list != null && list.size() - strs.size() < 2) {
                    showDisbandConfirm(strs);
                } else {
                    view.hideLoading();
                    RequestNetty.removeGroupMembers(Long.parseLong(group.getGroupId()), strs, deleteMemberListener);
                }

                result = true;
            }

            // The latch is counted down whether or not anything was selected, so whatever awaits
            // it is released.
            if (countDownLatch != null) {
                countDownLatch.countDown();
            }

            return result;
        }
    }
}
