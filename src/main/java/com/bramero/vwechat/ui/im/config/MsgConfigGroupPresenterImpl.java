/*
 * Drives the group chat settings screen. It loads the group's stored conversation record, takes
 * the member id list from the record's comma-separated reserve1 field, and pushes the title, name
 * and member grid to the view. Adding or removing members opens a contact picker whose callback
 * sends the change to the server. On success, onGroupUpdated writes the returned member list back
 * to local storage and refreshes the screen. memberIds and chatInfo are shared state: each refresh
 * rewrites them, and the picker callbacks read them.
 */
package com.bramero.vwechat.ui.im.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.groupmanage.model.GroupManageModel;
import com.bramero.vwechat.groupmanage.model.IGroupManageModel;
import com.bramero.vwechat.netty.model.TaskGroup;
import com.bramero.vwechat.netty.operate.GroupOp;
import com.bramero.vwechat.netty.util.ChatManager;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.contact.ContactCallback;
import com.bramero.vwechat.ui.contact.ContactConfirmButtonStyle;
import com.bramero.vwechat.ui.contact.ContactItem;
import com.bramero.vwechat.ui.contact.PreselectedContactItem;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.contact.ContactsItemProviderImpl;
import com.bramero.vwechat.ui.contact.bean.PickMode;
import com.bramero.vwechat.ui.im.ChangeGroupNameActivity;
import com.bramero.vwechat.ui.im.FindChatActivity;
import com.bramero.vwechat.ui.im.GroupDetailSetting;
import com.bramero.vwechat.ui.im.TwoDimensionalBarCodeActivity;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.util.Nulls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

class MsgConfigGroupPresenterImpl implements MsgConfigGroupPresenter {

    private final MsgConfigGroupView view;
    /**
     * Request codes tell onActivityResult which launched activity is answering: 0x10 is the
     * settings screen and 0x11 the rename screen.
     */
    private final int detailRequestCode = 0x10;
    private final int changeNameRequestCode = 0x11;

    private final String taskId;

    private final IGroupManageModel groupManageModel = new GroupManageModel();

    /**
     * Ids of current members, parsed from chatInfo reserve1; refreshChatInfo clears and refills
     * it, and addMembers, removeMembers and the picker filters test membership against it.
     */
    private final List memberIds = new ArrayList<>();

    /**
     * Stored conversation record for this group; onGroupUpdated replaces it with a fresh read, and
     * a rename edits it in place.
     */
    private ChatListInfo chatInfo;

    private final MessageManager messageManager = MessageManager.getInstance();
    private final MsgConfigModel msgConfigModel;

    /**
     * Result handed back to the caller in release; onActivityResult replaces it with whatever the
     * settings screen returned.
     */
    private Intent pendingResult = new Intent();

    MsgConfigGroupPresenterImpl(MsgConfigGroupView view, String taskId) {
        // Pinned state lives in the topChatId preferences file, keyed by the logged-in member.
        msgConfigModel = new MsgConfigModelImpl(VWeChatApplication.getApplication().getSharedPreferences("topChatId", Context.MODE_PRIVATE));
        this.view = view;
        this.taskId = taskId;
        // chatInfo must be loaded before refreshChatInfo, which reads its reserve fields.
        this.chatInfo = messageManager.getListInfoByListId(taskId, LoginUtil.getMemberID());
        view.setMsgNotifyChecked(msgConfigModel.isTop(taskId));
        refreshChatInfo();
    }

    /**
     * Rebuilds the view from chatInfo: the title count, the group name, and member records looked
     * up by the ids in reserve1.
     */
    private void refreshChatInfo() {
        // The member count is the number of comma-separated ids, so reserve1 "11,22,33" gives a
        // title count of 3.
        view.setTitle(String.format("聊天信息(%d人)", this.chatInfo.getReserve1().split(",").length));
        view.setGroupName(this.chatInfo.getSenderName());
        String[] idArray = this.chatInfo.getReserve1().split(",");
        this.memberIds.clear();
        memberIds.addAll(Arrays.asList(idArray));
        List<WeixinInfo> members = new WeixinService().getGroupAllMemberByIds(this.memberIds);
        // The second flag is true when the logged-in member id equals reserve2, which
        // onGroupUpdated fills with the group's createUserTel.
        view.showMembers(members, LoginUtil.getMemberID().equals(this.chatInfo.getReserve2()));
    }

    /**
     * Invites picked contacts not yet in memberIds; on success the group is reloaded and an event
     * message is sent to the chat.
     */
    private void addMembers(List list) {
        // A null or empty pick shows a toast asking for at least one person and sends nothing.
        if (list == null || list.size() == 0) {
            view.showToast2("请至少添加一人");
            return;
        }
        StringBuilder add_sb = new StringBuilder();
        // Joins new ids with commas and skips existing members: picking a, b, c when b is a member
        // yields "a,c". Each element must be a WeixinInfo.
        for (Object str : list) {
            String item = ((WeixinInfo) str).getId();
            if (this.memberIds.contains(item))
                continue;
            if (add_sb.length() > 0)
                add_sb.append(",");
            add_sb.append(item);
        }
        view.hideLoading();
        String addNiceStr = add_sb.toString();
        GroupOp.getInstance(view.getActivity())
            .inviteMembers(Long.valueOf(this.taskId), LoginUtil.getMemberID(), addNiceStr, new GroupOp.ResultCallback() {
                @Override
                public void onSuccess(String result, long groupVersion) {
                    onGroupUpdated(result);
                    // The event carries groupVersion minus one as text: a groupVersion of 8 is
                    // sent as "7".
                    new ChatManager(view.getActivity()).sendGroupEventMessage(4, taskId, LoginUtil.getMemberID(), addNiceStr, (groupVersion - 1) + "", LoginUtil.getMemberID());
                }

                @Override
                public void onError(int code, String msg) {
                    // Codes 1 and 2 map to network-error and timeout toasts; -3001 means the user
                    // is no longer in the group, so the screen also closes.
                    if (code == 1) {
                        view.showToast2("网络连接错误！");
                    } else if (code == 2) {
                        view.showToast2("请求超时！");
                    } else if (code == -3001) {
                        view.showToast2("您已不在该群组！");
                        view.closeView();
                    } else {
                        view.showToast2("群组加人失败！");
                    }
                    view.showLoading();
                }
            });
    }

    /**
     * Removes picked members: the server call gets the whole picked list, while the event message
     * gets only the picked ids found in memberIds, comma-joined.
     */
    private void removeMembers(List list) {
        StringBuilder del_sb = new StringBuilder();
        for (Object str : list) {
            String item = ((WeixinInfo) str).getId();
            if (!this.memberIds.contains(item))
                continue;
            if (del_sb.length() > 0)
                del_sb.append(",");
            del_sb.append(item);
        }
        view.hideLoading();
        String delNiceStr = del_sb.toString();
        groupManageModel.deleteMembers(view.getActivity(), Long.valueOf(this.taskId), list, new GroupOp.ResultCallback() {
            @Override
            public void onSuccess(String result, long groupVersion) {
                onGroupUpdated(result);
                // Same event message shape as addMembers, with event code 6 and groupVersion minus
                // one.
                new ChatManager(view.getActivity()).sendGroupEventMessage(6, taskId, LoginUtil.getMemberID(), delNiceStr, (groupVersion - 1) + "", LoginUtil.getMemberID());
            }

            @Override
            public void onError(int code, String msg) {
                view.showToast2(view.getActivity().getString(R.string.delete_failed));
                view.showLoading();
            }
        });
    }

    /**
     * Applies a server group result: it parses the result as TaskGroup, rereads the stored record,
     * overwrites the member list and creator tel, and persists the record.
     */
    private void onGroupUpdated(final String groupResult) {
        view.showLoading();
        TaskGroup tg = JSON.parseObject(groupResult, TaskGroup.class);
        String memberId = LoginUtil.getMemberID();
        chatInfo = messageManager.getListInfoByListId(taskId, memberId);
        if (chatInfo != null) {
            chatInfo.setReserve1(tg.getTaskMembers());
            chatInfo.setReserve2(tg.getCreateUserTel());
            // A record flagged isDel "true" is reset to "false" before saving.
            if ("true".equals(chatInfo.getIsDel())) {
                chatInfo.setIsDel("false");
            }
            messageManager.updateListInfoNameById(chatInfo);
        }
        // These two local broadcasts use fixed action strings; any listener must register with
        // exactly the same strings.
        LocalBroadcastManager.getInstance(view.getActivity()).sendBroadcast(new Intent("com.bramero.vwechat.ui.contactwithgeneral.view.impl.ContactWithGeneralActivity.close"));
        LocalBroadcastManager.getInstance(view.getActivity()).sendBroadcast(new Intent("com.bramero.vwechat.ui.contact.ContactsActivity"));
        // The refresh is posted to the UI thread because it updates the view.
        view.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshChatInfo();
            }
        });
    }

    @Override
    public void removeMember() {
        WeixinService weixinService = new WeixinService();
        List<WeixinInfo> members = weixinService.getGroupMemberByIds(memberIds);
        // Nothing opens when no member records are found for memberIds.
        if (Nulls.isEmptyCollection(members))
            return;
        new ContactsBuilder()
            .addFlag(2)
            .addFlag(64)
            .setTag("search_history_chat")
            .setConfirmButtonStyle(new ContactConfirmButtonStyle.ContactConfirmButtonStyleImpl() {
                @Override
                public int getTextColor() {
                    return R.drawable.button_del;
                }

                @Override
                public String getText() {
                    return view.getActivity().getString(R.string.delete);
                }
            })
            .setPresetContacts(members)
            .setCallback(new ContactCallback.ContactCallbackImpl() {
                @Override
                public boolean waitAndCountDown(List list, CountDownLatch countDownLatch) {
                    // removeMembers runs before the base callback handles the latch.
                    removeMembers(list);
                    return super.waitAndCountDown(list, countDownLatch);
                }
            })
            .start(view.getActivity());
    }

    @Override
    public void openSearch() {
        Intent intent = new Intent(view.getActivity(), FindChatActivity.class);
        intent.putExtra("taskId", this.taskId);
        // taskName is the record's senderName, which holds the group name for this screen.
        intent.putExtra("taskName", chatInfo.getSenderName());
        intent.putExtra("currentNum", LoginUtil.getMemberID());
        view.getActivity().startActivity(intent);
    }

    @Override
    public void quitGroup() {
        GroupOp.getInstance(view.getActivity())
            .removeMembers(Long.valueOf(this.taskId), LoginUtil.getMemberID(), LoginUtil.getMemberID(), new GroupOp.ResultCallback() {
                @Override
                public void onSuccess(String result, long groupVersion) {
                    messageManager.deleteListNoWhat(taskId, LoginUtil.getMemberID());
                    messageManager.deleteDetailListInfos(taskId, LoginUtil.getMemberID());
                    Intent intent = new Intent();
                    intent.putExtra("QuitGroup", true);
                    view.getActivity().setResult(Activity.RESULT_OK, intent);
                    Intent intent2 = new Intent("com.bramero.vwechat.V3");
                    intent2.putExtra("type", 99);
                    intent2.putExtra("closeId", taskId);
                    view.getActivity().sendBroadcast(intent2);
                    view.getActivity().finish();
                }

                @Override
                public void onError(int code, String msg) {
                    if (code == 1) {
                        view.showToast2("网络连接错误！");
                    } else if (code == 2) {
                        view.showToast2("请求超时！");
                    } else if (code == -3001) {
                        view.showToast2("您已不在该群组！");
                        view.getActivity().finish();
                    } else {
                        view.showToast2("退出群组失败！");
                    }
                }
            });
    }

    @Override
    public void toggleTop() {
        boolean top = msgConfigModel.isTop(this.taskId);
        msgConfigModel.setTop(!top, this.taskId);
        view.setMsgNotifyChecked(msgConfigModel.isTop(this.taskId));
    }

    @Override
    public void complain() {

    }

    @Override
    public void release() {
        pendingResult.putExtra("taskPhone", this.chatInfo.getReserve1());
        pendingResult.putExtra("groupName", this.chatInfo.getSenderName());
        view.getActivity().setResult(Activity.RESULT_OK, pendingResult);
    }

    @Override
    public void changeGroupName() {
        Intent intent = new Intent(view.getActivity(), ChangeGroupNameActivity.class);
        intent.putExtra("groupName", chatInfo.getSenderName());
        intent.putExtra("taskId", taskId);
        view.getActivity().startActivityForResult(intent, changeNameRequestCode);
    }

    /**
     * Current members start preselected. Ids in memberIds and the current member are built as
     * PreselectedContactItem.
     */
    @Override
    public void addMember() {
        new ContactsBuilder()
            .addFlag(2)
            .addFlag(16)
            .addFlag(64)
            .addFlag(4096)
            .addFlag(32768)
            .setPresetSelected(memberIds)
            .setTag("search_history_chat")
            .setKeyword(LoginUtil.getCorpID())
            .setItemProvider(new ContactsItemProviderImpl() {
                @Override
                public ContactItem createItem(WeixinInfo weixinInfo, PickMode pickMode) {
                    if (memberIds.contains(weixinInfo.getId()) || weixinInfo.getId().equals(LoginUtil.getMemberID())) {
                        return new PreselectedContactItem(weixinInfo, pickMode);
                    } else {
                        return super.createItem(weixinInfo, pickMode);
                    }
                }
            })
            .setCallback(new ContactCallback.ContactCallbackImpl() {

                @Override
                public boolean isEnabled() {
                    return true;
                }

                @Override
                public boolean processWithLatch(List list, CountDownLatch countDownLatch, Context context) {
                    // Picked contacts go to addMembers, which drops ids that are already members.
                    addMembers(list);
                    return super.waitAndCountDown(list, countDownLatch);
                }

                @Override
                public boolean acceptInList(WeixinInfo weixinInfo, List list) {
                    // The logged-in member is left out of the list.
                    return !weixinInfo.getId().equals(LoginUtil.getMemberID());
                }

                @Override
                public boolean acceptInGroup(WeixinInfo weixinInfo, List list) {
                    // Matches by exact id against memberIds.
                    return !memberIds.contains(weixinInfo.getId());
                }
            })
            .start(view.getActivity());
    }

    @Override
    public void openSettings() {
        Intent intent = new Intent(view.getActivity(), GroupDetailSetting.class);
        intent.putExtra("taskId", this.taskId);
        intent.putExtra("currentNum", LoginUtil.getMemberID());
        view.getActivity().startActivityForResult(intent, detailRequestCode);
    }

    @Override
    public void showQrCode() {
        Intent intent = new Intent(view.getActivity(), TwoDimensionalBarCodeActivity.class);
        intent.putExtra("groupName", this.chatInfo.getSenderName());
        intent.putExtra("taskId", taskId);
        // memberIds is built as an ArrayList, so the cast for the list extra holds.
        intent.putExtra("members", (ArrayList) memberIds);
        view.getActivity().startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == detailRequestCode) {
            pendingResult = data != null ? data : new Intent();
            if (resultCode == Activity.RESULT_OK) {
                view.getActivity().setResult(Activity.RESULT_OK, data);
                view.getActivity().finish();
            }
        } else if (requestCode == changeNameRequestCode && resultCode == Activity.RESULT_OK) {
            chatInfo.setSenderName(data.getStringExtra("groupName"));
            view.setGroupName(chatInfo.getSenderName());
        }
    }

}
