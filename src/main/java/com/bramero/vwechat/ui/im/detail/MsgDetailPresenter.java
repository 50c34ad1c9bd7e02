/*
 * Presenter behind the message detail screen. It reads chat pages, list entries and unread state
 * through MessageManager, and for group chats it loads the group record, keeps it in sync and
 * reports changes through MsgDetailView. The constructor registers a broadcast receiver that
 * forwards app broadcasts and SMS send results to the view, so release() must be called to
 * unregister it along with the group-change receiver. loadGroupInfo fills the shared group field,
 * which inviteMissingMembers and requestListener then read on other threads. Unread receipts are
 * serialized to JSON and sent on one background thread.
 */
package com.bramero.vwechat.ui.im.detail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.chatgroup.common.model.GroupMemberModel;
import com.bramero.vwechat.chatgroup.info.bean.GroupMemberInfoBean;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.db.GroupDataBase;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.util.ChatUtil;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.netty.RequestNetty;
import com.bramero.vwechat.network.observer.MyGroupChangedReceive;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.message.db.MsgRelatedSharedPre;
import com.bramero.vwechat.ui.im.message.model.MsgRelatedModel;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.model.IMGroupUtil;
import com.bramero.vwechat.ui.im.model.IMTypeMach;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MsgDetailPresenter {
    private final MsgDetailView view;
    private final MsgDetailActivity activity;
    private MyGroupChangedReceive groupChangedReceiver;
    private final MessageManager messageManager;
    /**
     * Group record for the open chat. It stays null for non-group chats, before loadGroupInfo
     * runs, or when that method treats the group as missing, and it is read from worker threads.
     */
    private GroupBean group;
    /**
     * One worker thread, so unread-receipt tasks run one at a time in the order they were
     * submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    MsgDetailPresenter(MsgDetailView view) {
        this.view = view;
        this.activity = view.getContext();
        messageManager = MessageManager.getInstance(activity);

        IntentFilter filter = new IntentFilter("com.bramero.vwechat.V3");
        filter.addAction("SENT_SMS_ACTION");
        // From Android 13 an export flag can be passed, and this registration refuses broadcasts
        // sent by other apps; older versions use the plain two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
    }

    private void onGroupMissing() {
        view.showEmptyGroup();
    }

    private final MyGroupChangedReceive.OnGroupChanged groupChangedListener = new MyGroupChangedReceive.OnGroupChanged() {
        @Override
        public void onGroupChanged(int type, VWTProtocol.MyGroup group) {
            // Waits 500 ms on the view's handler, then re-reads the group and refreshes the
            // screen; any exception is printed so a failed reload does not escape the handler.
            view.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadGroupInfo();
                        activity.refreshChatInfo();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500);
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "SENT_SMS_ACTION":
                    handleSmsResult(this, intent);
                    // falls through: the view is notified for both actions
                case "com.bramero.vwechat.V3":
                    view.onBroadcastIntent(intent);
            }
        }
    };

    private void handleSmsResult(BroadcastReceiver broadcastReceiver, Intent intent) {
        // The position defaults to -1 when the intent has no CurrentPos extra. Only a RESULT_OK
        // result marks the message at that position as sent; other results leave it unchanged.
        int position = intent.getIntExtra("CurrentPos", -1);
        if (broadcastReceiver.getResultCode() == Activity.RESULT_OK) {
            view.updateSentStatus(position);
        }
    }

    private final IRequestListener requestListener = new IRequestListener() {
        @Override
        public void onFailed(Object o) {
            // The server's failures come as an Integer code; RequestNetty's own checks fail with a
            // message text, which leaves the group as it is.
            if (o instanceof Integer)
                view.onGroupRequestFailed((int) o, group);
        }

        @Override
        public void onSuccess(Object o) {
            if (group == null)
                return;
            if (!(o instanceof VWTProtocol.MyGroup)) {
                return;
            }
            VWTProtocol.MyGroup myGroup = (VWTProtocol.MyGroup) o;
            String members = myGroup.getGroupMembers();
            String groupName = myGroup.getGroupName();
            // The member count is the number of comma-separated ids, so "a,b,c" gives 3. The view
            // is told only when the server's member string differs from the stored one.
            int id = members.split(",").length;
            if (group.getGroupMembers().equals(members))
                return;
            view.onMembersChanged(id, groupName);
        }
    };

    /**
     * On a new thread, takes the member ids listed in the group record, removes each id already in
     * the local member table, and asks the server to sync the rest, with the reply going to
     * requestListener. For example, with members "1,2,3" and 1 and 3 stored locally, only [2] is
     * sent.
     */
    private void inviteMissingMembers() {
        if (this.group == null)
            return;
        new Thread(new Runnable() {
            public void run() {
                List<GroupMemberInfoBean> memberS = new GroupMemberModel().queryMembersInGroup(group.getGroupId(), group.getRoleId());
                try {
                    // Copied into an ArrayList because the list from Arrays.asList is fixed-size,
                    // and remove() on it would throw.
                    List<String> groupMembers = new ArrayList<>(Arrays.asList(group.getGroupMembers().split(",")));
                    if (groupMembers.isEmpty()) {
                        return;
                    }
                    if (memberS != null) {
                        for (GroupMemberInfoBean m : memberS) {
                            groupMembers.remove(m.getMemberId());
                        }
                    }
                    RequestNetty.syncGroupMembers(Long.parseLong(group.getGroupId()), groupMembers, requestListener);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Call once when the screen closes. unregisterReceiver throws if the receiver is not
     * registered, so a second call would fail.
     */
    void release() {
        if (activity != null) activity.unregisterReceiver(receiver);
        if (groupChangedReceiver != null) {
            groupChangedReceiver.unregister();
        }
    }

    List loadDetailInfos(int offset) {
        return messageManager.getDetailInfos(view.getChatId(), view.getChatTarget(), 1, offset);
    }

    ChatListInfo loadListInfo(String targetId) {
        return messageManager.getListInfoByListId(view.getChatId(), targetId);
    }

    /**
     * Does work only for chat types that IMTypeMach maps to 3, the group case; other types return
     * without touching the group field.
     */
    void loadGroupInfo() {
        int type = IMTypeMach.mach(view.getType());
        if (type == 3) {
            // The group-change receiver is created and registered only once per presenter, and
            // release() unregisters it.
            if (groupChangedReceiver == null) {
                long groupId = IMGroupUtil.decodeGroupId(view.getChatId());
                String memberId = LoginUtil.getMemberID();
                List<Integer> types = Arrays.asList(3, 8, 9, 4);
                groupChangedReceiver = new MyGroupChangedReceive(groupId, memberId, types, groupChangedListener);
                groupChangedReceiver.register();
            }
            try {
                // Blocks the calling thread for 300 ms before the group is read from the local
                // database.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.group = GroupDataBase.getGroup(LoginUtil.getMemberID(), String.valueOf(IMGroupUtil.decodeGroupId(view.getChatId())));
            if (this.group != null) {
                try {
                    // A group of type 0 with fewer than three listed members counts as missing.
                    // For example, "a,b" splits to 2, so group becomes null and the empty-group
                    // view is shown. If reading the members throws, the loaded group is kept.
                    if (this.group.getType() == 0 &&
                            this.group.getGroupMembers().split(",").length < 3) {
                        this.group = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            inviteMissingMembers();
            if (this.group == null) {
                onGroupMissing();
                return;
            }

            view.showGroupDetail();
        }
    }

    /**
     * Looks only at the first three entries, or at all of them when there are fewer, and reports
     * whether any has a protrait value of 4; an empty list gives false.
     */
    public boolean hasProtraitEntry(List chatEntities) {
        boolean flag = false;
        if (chatEntities.size() >= 3) {
            for (int i = 0; i < 3; i++) {
                if (((ChatEntity) chatEntities.get(i)).getProtrait() == 4) {
                    flag = true;
                    break;
                }
            }
        } else {
            for (int i = 0; i < chatEntities.size(); i++) {
                if (((ChatEntity) chatEntities.get(i)).getProtrait() == 4) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    protected void sendUnReadMsgs() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                MsgRelatedSharedPre msgRelatedSharedPre = new MsgRelatedSharedPre(view.getContext());
                List<MsgRelatedModel> mrms = messageManager.getUnReadMsg(msgRelatedSharedPre, view.getChatId(), LoginUtil.getMemberID(activity));
                if (mrms.size() <= 0) {
                    return;
                }
                String currentId = view.getChatId();
                // Group chats address the receipt to the decoded group id, not the raw chat id; a
                // one-to-one chat's id is "s" and the other's member id (IMUtil.toSessionKey).
                if (IMTypeMach.mach(view.getType()) == 3) {
                    currentId = String.valueOf(IMGroupUtil.decodeGroupId(view.getChatId()));
                } else if (IMTypeMach.mach(view.getType()) == 1) {
                    currentId = currentId.substring(1);
                }
                // Each receipt is stamped with the raw chat type string before the list is
                // serialized with fastjson and sent to currentId.
                for (MsgRelatedModel model : mrms) {
                    model.setChatType(view.getType());
                }
                String body = JSON.toJSONString(mrms);
                ChatUtil
                        .getInstance(activity)
                        .sendMessageTask(body, currentId);

            }
        });
    }

    void markDetailInfoRead() {
        messageManager.updateDetailInfoUnRead(activity, view.getChatId(), view.getChatTarget());
    }

    void saveListInfo(ChatListInfo info) {
        messageManager.updateListInfos(info);
    }

    void saveMsg(ChatEntity entity) {
        messageManager.updateMsg(entity);
    }

}
