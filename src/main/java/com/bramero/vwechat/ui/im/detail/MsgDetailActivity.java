/*
 * Chat screen for a single conversation, whose ID arrives as the "taskId" extra; it covers
 * one-to-one chats (type "1") and group chats. It extends BaseIMActivity, and MsgDetailPresenter
 * does the loading, saving and group lookups, so onCreate must build the presenter before the base
 * setup runs. Broadcast intents carrying an integer "type" drive reloads, title refreshes and
 * closing of the screen. Outgoing messages are tracked in sendingMap by UUID until a result
 * broadcast removes them. Content shared in from outside, held on the application object, is sent
 * on arrival, and the stayInApp flag then controls where Back leads.
 */
package com.bramero.vwechat.ui.im.detail;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.chatgroup.chatdetial.view.GroupChatDetailActivity;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.db.GroupDataBase;
import com.bramero.vwechat.netty.connection.ChatConnection;
import com.bramero.vwechat.netty.util.ChatManager;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.netty.RequestNetty;
import com.bramero.vwechat.screenpopup.model.ScreenChatReadStateModel;
import com.bramero.vwechat.ui.ActivityManager;
import com.bramero.vwechat.ui.common.ChatOp;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.BaseIMActivity;
import com.bramero.vwechat.ui.im.BaseIMAdapter;
import com.bramero.vwechat.ui.im.IMSelectorActivity;
import com.bramero.vwechat.ui.im.config.MsgConfigActivity;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.model.ChatType;
import com.bramero.vwechat.ui.im.model.IMGroupUtil;
import com.bramero.vwechat.ui.im.model.IMTypeMach;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.util.List;

public class MsgDetailActivity extends BaseIMActivity implements MsgDetailView {

    /**
     * Created in onCreate before super.onCreate, because the overridden setup hooks below call it.
     */
    private MsgDetailPresenter presenter;
    /**
     * Becomes true only when the user picks "stay" in the share dialog. While it is true, Back and
     * the cancel button open the home tab instead of the normal back navigation.
     */
    private boolean stayInApp;
    /**
     * Number of group members shown in the title, taken from the comma-separated member list or
     * from a 1004 broadcast.
     */
    private int memberCount;
    /**
     * Set to 1 after a 1001 or 1002 send-result broadcast triggers a list reload.
     */
    private int reloadFlag;

    /**
     * The dialog appears only when a shared message with shareType 0 is pending. In every branch
     * the pending share is cleared, so the dialog cannot be shown again for the same share.
     */
    private void showShareExitDialog() {
        if (VWeChatApplication.getInstance().getmShareMsg() != null && VWeChatApplication.getInstance().getmShareMsg().getShareType() == 0) {
            new MyAlertDialog.Builder(this).setTitle(R.string.shared).setNeutralButton(R.string.return_to_browser, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    VWeChatApplication.getInstance().setmShareMsg(null);
                    // Returning to the browser finishes the activities tracked by ActivityManager,
                    // which takes the user out of the app's screens.
                    ActivityManager.finishActivities();
                    dialog.cancel();
                }
            }).setNegativeButton(String.format(getString(R.string.stay_in_app), VWeChatApplication.getApplication().getString(R.string.app_name)), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    VWeChatApplication.getInstance().setmShareMsg(null);
                    // Remembered so that later Back presses route to the home tab instead of the
                    // previous screen.
                    stayInApp = true;
                    dialog.cancel();
                }
            }).setCancelable(false).show();
        } else {
            VWeChatApplication.getInstance().setmShareMsg(null);
        }
    }

    /**
     * Reports whether the lock screen is showing. Type 3 broadcasts use this to record whether new
     * messages arrived while the device was locked.
     */
    private Boolean isKeyguardLocked() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * Shown when the group has no usable membership. It hides the withdraw option, the input bar
     * and the details button.
     */
    @Override
    public void showEmptyGroup() {
        chatAdapter.setHideWithdraw(true);
        moreLayout.setVisibility(View.INVISIBLE);
        findViewById(R.id.rlbottom).setVisibility(View.GONE);
        ChatListInfo info = presenter.loadListInfo(getCurrentUser(currentUser));
        // The recovery button appears only when the logged-in member ID equals the list info's
        // reserve2. All other users just see the read-only view.
        if (info != null && LoginUtil.getMemberID().equals(info.getReserve2())) {
            View view = findViewById(R.id.group_chat_recovery);
            view.setVisibility(View.VISIBLE);
            moreLayout.setVisibility(View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRestoreGroupDialog();
                }
            });
        }
    }

    private void showRestoreGroupDialog() {
        new MyAlertDialog.Builder(this)
                .setTitle(R.string.prompt)
                .setCancelable(false)
                .setMessage(R.string.restore_group_message)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showLoadingDialog();
                        // The group ID is decoded from taskId. The result comes back through
                        // restoreListener, which closes the loading dialog.
                        RequestNetty.applyJoinGroup(IMGroupUtil.decodeGroupId(taskId), restoreListener);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Both callbacks may arrive off the UI thread, so every UI change is posted with
     * runOnUiThread.
     */
    private final IRequestListener restoreListener = new IRequestListener() {
        @Override
        public void onSuccess(Object data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reloading the group info lets the presenter switch the screen back to the
                    // normal group view.
                    presenter.loadGroupInfo();
                    Toast.makeText(MsgDetailActivity.this, "群组恢复成功", Toast.LENGTH_SHORT).show();
                    dismissLoadingDialog();
                }
            });
        }

        @Override
        public void onFailed(Object error) {
            // The error object is cast to Integer; -3005 and -3006 get their own messages, and any
            // other code gets a generic failure toast.
            final int errorCode = ((Integer) error).intValue();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (errorCode) {
                        case -3005:
                            Toast.makeText(MsgDetailActivity.this, "无法恢复加入的群组", Toast.LENGTH_SHORT).show();
                            break;
                        case -3006:
                            Toast.makeText(MsgDetailActivity.this, "群成员已移除，请重新创建", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(MsgDetailActivity.this, "恢复失败", Toast.LENGTH_SHORT).show();
                    }
                    dismissLoadingDialog();
                }
            });
        }
    };

    @Override
    protected void onBeforeInitViews() {
        super.onBeforeInitViews();
        messageStore = MessageManager.getInstance(this);
        chatType = getIntent().getStringExtra("type");
        // listId and taskId share the intent's ID. With no ID there is nothing to show, so the
        // activity finishes and skips the rest of the setup.
        listId = taskId = getIntent().getStringExtra("taskId");
        if (taskId == null || "".equals(taskId)) {
            finish();
            return;
        }
        // Clears this conversation's stored reminder entry, whose key is memberID + "_remind_" +
        // taskId.
        cache.remove(LoginUtil.getMemberID() + "_remind_" + taskId);
        // Only when the screen was opened to send a contact card: the card dialog is shown, and a
        // global broadcast with type 0 is sent.
        if (getIntent().getBooleanExtra("isSendCarte", false)) {
            showCardDialog(getIntent().getStringExtra("sendNames"));
            Intent intent = new Intent("com.bramero.sendCarte");
            intent.putExtra("type", 0);
            sendBroadcast(intent);
        }
        presenter.sendUnReadMsgs();
        //消息都有红点消除广播
        Intent intent = new Intent("com.bramero.vwechat.workCircleWarn");
        intent.putExtra("WORK_TYPE", 19999);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void updateSentStatus(int sendStatus) {
        // sendStatus is used as a position in chatEntities. If the index is out of range, the
        // exception is only printed, and the finally block still refreshes the list.
        super.onPositionSelected(sendStatus);
        try {
            ChatEntity chatEntity = chatEntities.get(sendStatus);
            // The message is marked with this fixed text in showImage and then saved.
            chatEntity.setShowImage("安全短信");
            presenter.saveMsg(chatEntity);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            chatAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        moreIcon.setBackgroundResource(R.drawable.data);
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopups();
                // When IMTypeMach maps the chat type to 3, the button opens group details;
                // otherwise it opens the chat settings screen. Both use request code 345.
                if (IMTypeMach.mach(chatType) == 3) {
                    GroupChatDetailActivity.start(MsgDetailActivity.this, taskId, 345);
                } else {
                    MsgConfigActivity.start(MsgDetailActivity.this, getIntent().getStringExtra("type"), taskId, 345);
                    overridePendingTransition(R.anim.push_in, R.anim.push_out);
                }
            }
        });
        messageInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only the key-down of Delete is handled, so one press runs handleAtDeletion once.
                // The listener returns false, so the normal character deletion still happens.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    handleAtDeletion();
                }
                return false;
            }
        });
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same steps as the Back key in onKeyDown: it broadcasts type 24 on the V1
                // action, then goes to the home tab if stayInApp is set, or navigates back
                // otherwise.
                Intent intent = new Intent("com.bramero.vwechat.V1");
                intent.putExtra("type", 24);
                LocalBroadcastManager.getInstance(MsgDetailActivity.this).sendBroadcast(intent);
                if (stayInApp) {
                    Intent intent1 = new Intent(MsgDetailActivity.this, HomeTabHostAcitivity.class);
                    intent1.putExtra("isLogin", false);
                    startActivity(intent1);
                    finish();
                    VWeChatApplication.getInstance().setmShareMsg(null);
                } else {
                    onBackPressed();
                }
            }
        });
    }

    @Override
    public void onGroupRequestFailed(final int errorCode, final GroupBean group) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Only errors -3008 and -3007 are treated as the group having been dissolved. Any
                // other error code leaves local data unchanged.
                if (errorCode != -3008 && errorCode != -3007)
                    return;
                // The group is deleted locally and a system text is added to the chat. Reloading
                // the group info then lets the presenter show the empty-group state.
                GroupDataBase.deleteGroup(group);
                ChatManager chatManager = new ChatManager(MsgDetailActivity.this);
                chatManager.addGroupText(group, "管理员已更新群成员，群组已解散", System.currentTimeMillis());
                presenter.loadGroupInfo();
            }
        });
    }

    @Override
    public String getChatId() {
        return taskId;
    }

    @Override
    public void initViews() {
        super.initViews();
        moreLayout.setVisibility(View.VISIBLE);
        refreshChatInfo();
        // Loads the newest 15 messages. If fewer than 15 come back, the list is marked as fully
        // loaded; for example, 10 results mean no older page is requested.
        chatEntities = presenter.loadDetailInfos(15);

        if(chatEntities.size() > 0){
            // maxMsgId takes the tvInfoTime of the first loaded entry.
            maxMsgId=chatEntities.get(0).getTvInfoTime();
        }
        chatListView.setLoadOver(chatEntities.size() < 15);
        chatAdapter = new BaseIMAdapter(this, chatEntities, chatListView, taskName, taskId, currentUser, reqType, "");
        chatListView.setAdapter(chatAdapter);
        // Selecting the last position opens the conversation at its newest message.
        chatListView.setSelection(chatAdapter.getCount());
    }

    @Override
    public String getChatTarget() {
        return currentUser;
    }

    @Override
    protected void onEntitySent(ChatEntity chatEntity, int index, boolean append) {
        // The UUID is recorded as in progress only while connected. A 1001 or 1002 broadcast later
        // removes it using the MSGID extra.
        if (ChatConnection.getInstance().isConnected()) {
            sendingMap.put(chatEntity.getUuid(), Boolean.TRUE);
        }
        ChatOp.getInstance(this).sendMsgTask(chatType, taskPhone, chatEntity);
    }

    @Override
    public Handler getHandler() {
        return uiHandler;
    }

    @Override
    public String getType() {
        return chatType;
    }

    @Override
    protected void refreshChatInfo() {
        super.refreshChatInfo();
        // Without a conversation ID the title is left as the base class set it.
        if (taskId == null || taskId.equals(""))
            return;
        // For one-to-one chats the title is simply the name. For groups it is built from the
        // stored list info, with a member count.
        if ("1".equals(chatType)) {
            titleText.setText(taskName);
        } else {
            ChatListInfo info = presenter.loadListInfo(currentUser);
            // reserve1 holds the comma-separated member list. If its length differs from
            // taskPhone, for example "a,b" against "a,b,c" (2 versus 3), the stored info is
            // overwritten with taskPhone and saved.
            if (info != null && StringUtils.isNotEmpty(taskPhone) && info.getReserve1().split(",").length != taskPhone.split(",").length) {
                info.setReserve1(taskPhone);
                presenter.saveListInfo(info);
            }
            if (info != null) {
                taskName = info.getSenderName() == null ? "" : info.getSenderName();
                // The member count is the number of comma-separated entries, so "a,b,c" is shown
                // as "(3人)". An empty group name falls back to the default group title.
                memberCount = info.getReserve1().split(",").length;
                String str;
                if (taskName == null || taskName.equals("")) {
                    str = "群聊";
                } else {
                    str = taskName;
                }
                memberCountText.setText("(" + memberCount + "人)");
                titleText.setText(str);
            }

        }
    }

    @Override
    public void showGroupDetail() {
        chatAdapter.setHideWithdraw(false);
        moreLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.rlbottom).setVisibility(View.VISIBLE);
        findViewById(R.id.group_chat_recovery).setVisibility(View.GONE);
    }

    @Override
    protected void onTextEdited(String text) {
        // Typing "@" as the last character, without shortening the text, in a type "2" or "3" chat
        // opens the member picker with request code 11001. Deleting back to an "@" does not open
        // it.
        if ("@".equals(text.substring(text.length() - 1))
                && lastInputLength <= text.length()
                && (chatType.equals("2")
                || chatType.equals("3"))) {
            Intent intent = new Intent(MsgDetailActivity.this, IMSelectorActivity.class);
            intent.putExtra("taskId", taskId);
            intent.putExtra("taskPhone", taskPhone);
            startActivityForResult(intent, 11001);
            this.overridePendingTransition(R.anim.push_in, R.anim.push_out);
        }
        super.onTextEdited(text);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The presenter must exist before super.onCreate, because the onBeforeInitViews and
        // initViews overrides use it.
        presenter = new MsgDetailPresenter(this);
        super.onCreate(bundle);
        // Decides after setup whether the group is usable; the presenter answers with
        // showGroupDetail or showEmptyGroup.
        presenter.loadGroupInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending sends are forgotten and the presenter is released, so later callbacks for this
        // screen are not tracked.
        sendingMap.clear();
        presenter.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event counts, so holding the key down does not repeat the broadcast
        // and navigation.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent("com.bramero.vwechat.V1");
            intent.putExtra("type", 24);
            LocalBroadcastManager.getInstance(MsgDetailActivity.this).sendBroadcast(intent);
            if (stayInApp) {
                Intent intent1 = new Intent(MsgDetailActivity.this, HomeTabHostAcitivity.class);
                intent1.putExtra("isLogin", false);
                startActivity(intent1);
                finish();
                VWeChatApplication.getInstance().setmShareMsg(null);
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Marking messages read and resetting isDel to "false" touch the database, so they run on
        // a worker thread. Failures are only printed.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    presenter.markDetailInfoRead();
                    if (messageStore instanceof MessageManager) {
                        ((MessageManager) messageStore).updateIsDel("false", taskId, currentUser);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onMembersChanged(final int count, final String name) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    presenter.loadGroupInfo();
                    memberCountText.setText("(" + count + ")");
                    titleText.setText(name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onBroadcastIntent(Intent intent) {
        // Every broadcast is routed by its integer "type" extra. A missing type reads as 0 and
        // matches no branch.
        int type = intent.getIntExtra("type", 0);
        if (type == 2) {
            finish();
        } else if (type == 555) {
            String closeTaskId = intent.getStringExtra("taskId");
            // The ID list is expected to end with a comma, which the substring drops. For example,
            // "a,b," becomes ["a","b"], and the screen closes if taskId is one of them.
            if (closeTaskId.length() > 0) {
                String[] strings = closeTaskId
                        .substring(0, closeTaskId.length() - 1).split(",");
                for (String s : strings) {
                    if (s.equals(taskId)) {
                        finish();
                    }
                }
            }
        } else if (type == 3) {
            // An empty TASKID applies the update to every open chat screen; otherwise it must
            // match this conversation.
            final String taskid = StringUtils.defaultIfEmpty(intent.getStringExtra("TASKID"));
            if (StringUtils.isEmpty(taskid) || taskId.equals(taskid)) {
                isOnline = intent.getBooleanExtra("isOnline", true);
                Log.e("消息打印", taskId);
                chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                // 这里需要判断当前的activity是处于前台还是在后台等待
                Boolean chatReadState = isKeyguardLocked();
                ScreenChatReadStateModel.chatReadState.set(chatReadState);
                // Loads one more entry than is currently shown, which takes in the newly arrived
                // message.
                chatEntities = presenter
                        .loadDetailInfos(chatEntities.size() + 1);
                ScreenChatReadStateModel.chatReadState.set(false);
                // If the reloaded entries pass hasProtraitEntry, the unread messages are sent
                // again.
                if (chatEntities.size() > 0 && presenter.hasProtraitEntry(chatEntities)) {
                    presenter.sendUnReadMsgs();
                }
                chatAdapter.setDataList(chatEntities);
                chatListView.onLoadComplete();
                chatAdapter.notifyDataSetChanged();
                // 如果原本位于底部，需要保持在底部
                if (isAtBottom()) {
                    scrollToBottom();
                }
                // The title is refreshed only when the broadcast named this conversation
                // explicitly, not for an empty TASKID.
                if (taskId.equals(taskid)) {
                    ChatListInfo info = presenter.loadListInfo(getCurrentUser(currentUser));
                    if (info != null) {
                        taskName = info.getSenderName();
                        refreshChatInfo();
                    }
                }
            }
        } else if (type == 5) {
            if (taskId != null && !"".equals(taskId) || !"null".equals(taskId)) {
                ChatListInfo info = presenter
                        .loadListInfo(getCurrentUser(currentUser));
                if (info != null) {
                    taskName = info.getSenderName();
                    refreshChatInfo();
                }
            }
        } else if (type == 6) {
            final String taskid = StringUtils.defaultIfEmpty(intent.getStringExtra("TASKID"));
            if (StringUtils.isEmpty(taskid) || taskId.equals(taskid)) {
                chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                chatAdapter.notifyDataSetChanged();
            }
        } else if (type == 15) {
            showToast("该用户已被删除，请检查通讯录！");
        } else if (type == 99) {
            String closeTaskId = intent.getStringExtra("closeId");
            if (taskId.equals(closeTaskId)) {
                finish();
            }
        } else if (type == 100) {
            String closeTaskId = intent.getStringExtra("closeId");
            if (taskId.equals(closeTaskId)) {
                showToast("本群已解散");
                finish();
            }
        } else if (type == 1001) {
            // 如果是其他会话的动作不处理
            final String taskid = StringUtils.defaultIfEmpty(intent.getStringExtra("TASKID"));
            boolean isSame = false;
            try {
                // Both IDs are decoded to group IDs, so two different strings for the same group
                // still match. If decoding fails, isSame stays false and only the string checks
                // apply.
                long groupId = IMGroupUtil.decodeGroupId(taskid);
                long chatgroupId = IMGroupUtil.decodeGroupId(taskId);
                isSame = (groupId == chatgroupId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (StringUtils.isEmpty(taskid) || taskId.equals(taskid) || isSame) {
                // Reloads the same number of entries to pick up the new send status. The message
                // is then removed from sendingMap, and a burn-after-reading deletion is started
                // when isFire is set.
                chatEntities = presenter.loadDetailInfos(chatEntities.size());
                String chatId = StringUtils.defaultIfEmpty(intent.getStringExtra("MSGID"));
                sendingMap.remove(chatId);
                boolean isFire = intent.getBooleanExtra("isFire", false);
                if (isFire) {
                    ChatOp.getInstance(this).startFireMsgDel(taskid, chatId);
                }
                reloadFlag = 1;
                // Clearing the load-over flag lets older messages be paged in again after the
                // refresh.
                chatListView.setLoadOver(false);
                refreshChatList(true);
            }

        } else if (type == 1002) {
            String taskid = StringUtils.defaultIfEmpty(intent.getStringExtra("TASKID"));
            if (StringUtils.isEmpty(taskid) || taskId.equals(taskid)) {
                String chatId = StringUtils.defaultIfEmpty(intent.getStringExtra("MSGID"));
                sendingMap.remove(chatId);
                reloadFlag = 1;
                chatListView.setLoadOver(false);
                refreshChatList(true);
            }
        } else if (type == 1003) {
            final String taskid = StringUtils.defaultIfEmpty(intent.getStringExtra("TASKID"));
            if (StringUtils.isEmpty(taskid) || taskId.equals(taskid)) {
                // Reads page 1 straight from the MessageManager store with the current entry
                // count, then notifies other screens with a global V2 broadcast of type 3.
                chatEntities = ((MessageManager) messageStore)
                        .getDetailInfos(taskId, currentUser, 1,
                                chatEntities.size());
                refreshChatList(true);
                Intent intent2 = new Intent("com.bramero.vwechat.V2");
                intent2.putExtra("type", 3);
                sendBroadcast(intent2);
            }
        } else if (type == 1004) {
            // memberCount takes the broadcast's personCount, which is 0 when missing. The title is
            // only changed when that count is positive.
            memberCount = intent.getIntExtra("personCount", 0);
            final String taskid = StringUtils.defaultIfEmpty(intent.getStringExtra("TASKID"));
            if (StringUtils.isEmpty(taskid) || taskId.equals(taskid)) {
                if (taskId != null && !taskId.equals("") && memberCount > 0) {
                    String str;
                    if ("1".equals(chatType)) {
                        titleText.setText(taskName);
                    } else {
                        if (taskName == null || taskName.equals("")) {
                            str = "群聊";
                        } else {
                            str = taskName;
                        }
                        memberCountText.setText("(" + memberCount + "人)");
                        titleText.setText(str);
                    }
                }
            }
        } else if (type == 2001) {
            if (chatAdapter != null && chatEntities != null) {
                // Both the activity's list and the adapter's data list are emptied before the view
                // is refreshed.
                chatEntities.clear();
                chatAdapter.dataList.clear();
                chatAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void handlePendingShares() {
        super.handlePendingShares();
        // Resetting stayInApp means only a choice made in this share's dialog can redirect Back.
        stayInApp = false;
        if (VWeChatApplication.getInstance().getmShareMsg() != null)
            sendShareMessage();
        if (VWeChatApplication.getInstance().getmShareMsgImgThumbs() != null && !VWeChatApplication.getInstance().getmShareMsgImgThumbs().isEmpty())
            sendShareImages();
    }

    /**
     * Sends each shared image as its thumbnail path plus the Base64 (NO_WRAP) of the temp file,
     * pausing 10 ms between sends after the first. If a temp file is missing, the bytes from the
     * previous image are sent, or an empty array for the first image.
     */
    private void sendShareImages() {
        List<String> thumbs = VWeChatApplication.getInstance().getmShareMsgImgThumbs();
        List<String> tmps = VWeChatApplication.getInstance().getmShareMsgImgTmps();
        byte[] imageBytes = new byte[0];
        for (int i = 0; i < thumbs.size(); i++) {
            if (i != 0) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
            }
            if (new File(tmps.get(i)).exists()) {
                imageBytes = FileUtils.readFileToBytes(new File(tmps.get(i)));
            }
            sendAudioMessage(thumbs.get(i), Base64.encodeToString(imageBytes, Base64.NO_WRAP), false);
        }
        // The shared images are cleared after sending so they are not sent again, and then the
        // exit dialog is offered.
        VWeChatApplication.getInstance().clearmShareMsgImgs();
        showShareExitDialog();
    }

    private void sendShareMessage() {
        // reserve3 chooses the message kind: text is sent as type 1 with its content, a file as
        // type 6 with its content, and anything else as type 8 with empty content.
        if (ChatType.TEXT.getValue().equals(VWeChatApplication.getInstance().getmShareMsg().getReserve3())) {
            sendTypedMessage(1, VWeChatApplication.getInstance().getmShareMsg().getContent(), "");
        } else if (ChatType.FILE.getValue().equals(VWeChatApplication.getInstance().getmShareMsg().getReserve3())) {
            sendMessage(6, VWeChatApplication.getInstance().getmShareMsg().getContent());
        } else {
            sendMessage(8, "");
        }
        showShareExitDialog();
    }

    @Override
    public MsgDetailActivity getContext() {
        return this;
    }
}
