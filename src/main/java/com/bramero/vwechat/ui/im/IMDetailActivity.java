/*
 * Shows one chat conversation, identified by the "taskId" extra, and keeps it in sync with the
 * local message store and the chat connection. Setup registers two broadcast receivers, loads the
 * newest messages and sends read receipts off the UI thread. The message receiver then reloads or
 * finishes the screen according to the broadcast "type". Content shared through the application
 * object is sent once pending shares are handled, and a "stay" choice after an external-link share
 * changes what the back key does.
 */
package com.bramero.vwechat.ui.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.connection.ChatConnection;
import com.bramero.vwechat.netty.util.ChatUtil;
import com.bramero.migushanpao.utils.StringUtil;
import com.bramero.vwechat.ui.ActivityManager;
import com.bramero.vwechat.ui.common.ChatOp;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.message.db.MsgRelatedSharedPre;
import com.bramero.vwechat.ui.im.message.model.MsgRelatedModel;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.model.ChatType;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.rennodor.utils.FileUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IMDetailActivity extends BaseIMActivity {

    /**
     * Message store for this screen; it is also assigned to messageStore, so both names refer to
     * the same manager.
     */
    public MessageManager imDao;
    /**
     * Set only when the user chooses to stay after an external-link share; the back key then goes
     * to the home tab instead of the default back behaviour.
     */
    private boolean sharedweblink = false;
    /**
     * A single worker thread, so receipt tasks from subReceiveMsg run one at a time in submission
     * order rather than overlapping.
     */
    private ExecutorService executorSingle = Executors.newSingleThreadExecutor();

    /**
     * 短信发送结果
     */
    BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra defaults to -1 when absent; onPositionSelected catches the resulting index
            // error and still refreshes the list.
            int currentPos = intent.getIntExtra("CurrentPos", -1);
            switch (getResultCode()) {
                // -1 is Activity.RESULT_OK, so only a successfully sent SMS marks its entry.
                case -1:
                    onPositionSelected(currentPos);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 会话相关广播，按 type 分别处理
     */
    BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // An absent "type" defaults to 0, which matches no branch, so the broadcast is
            // ignored.
            int type = intent.getIntExtra("type", 0);
            if (type == 2) {
                finish();
            } else if (type == 555) {
                // The ids arrive as a comma-terminated list: "a,b," loses its last character to
                // become "a,b" and splits into a and b, and the screen closes if either matches
                // this conversation.
                String taskIdss = intent.getStringExtra("taskId");
                if (taskIdss.length() > 0) {
                    for (String id : taskIdss.substring(0, taskIdss.length() - 1).split(",")) {
                        if (id.equals(taskId)) {
                            finish();
                        }
                    }
                }
            } else if (type == 3) {
                // An empty TASKID acts as a wildcard for this conversation, and the same rule is
                // used by types 6, 1001, 1002 and 1003.
                String TASKID = StringUtil.doEmpty(intent.getStringExtra("TASKID"));
                if (StringUtil.isEmpty(TASKID) || taskId.equals(TASKID)) {
                    isOnline = intent.getBooleanExtra("canSendMsg", true);
                    Log.e("消息打印", taskId);
                    // Transcript mode 0 stops the list from jumping to the bottom by itself, so
                    // scrolling follows only the isAtBottom check below.
                    chatListView.setTranscriptMode(0);
                    // Reloads one more row than is currently shown, so a list of 20 becomes 21 and
                    // picks up the newly arrived message.
                    chatEntities = imDao.getDetailInfos(taskId, currentUser, 1, chatEntities.size() + 1);
                    // Receipts are sent only when one of the newest entries has portrait value 4.
                    if (chatEntities.size() > 0 && isNeedReceipt(chatEntities)) {
                        subReceiveMsg();
                    }
                    chatAdapter.setDataList(chatEntities);
                    chatListView.addNewItem();
                    chatAdapter.notifyDataSetChanged();
                    if (isAtBottom()) {
                        scrollToBottom();
                    }
                    // Marks the reloaded messages read, since the conversation is open on screen.
                    imDao.updateDetailInfoUnRead(ctx, taskId, currentUser);
                }
            } else if (type == 5) {
                // Guards against an empty or literal "null" id before looking up the
                // conversation's display name.
                if (taskId != null && !"".equals(taskId) && !"null".equals(taskId)) {
                    ChatListInfo info = imDao.getListInfoByListId(taskId, getCurrentUser(currentUser));
                    if (info != null) {
                        taskName = info.getSenderName();
                        refreshChatInfo();
                    }
                }
            } else if (type == 6) {
                String TASKID = StringUtil.doEmpty(intent.getStringExtra("TASKID"));
                if (StringUtil.isEmpty(TASKID) || taskId.equals(TASKID)) {
                    chatListView.setTranscriptMode(0);
                    chatAdapter.notifyDataSetChanged();
                }
            } else if (type == 15) {
                showToast("该用户已被删除，请检查通讯录！");
            } else if (type == 99) {
                String closeId = intent.getStringExtra("closeId");
                if (taskId.equals(closeId)) {
                    finish();
                }
            } else if (type == 1001) {
                String TASKID = StringUtil.doEmpty(intent.getStringExtra("TASKID"));
                if (StringUtil.isEmpty(TASKID) || taskId.equals(TASKID)) {
                    // Reloads the same number of rows so updated send states show without growing
                    // the list.
                    chatEntities = imDao.getDetailInfos(taskId, currentUser, 1, chatEntities.size());
                    String MSGID = StringUtil.doEmpty(intent.getStringExtra("MSGID"));
                    // Removing the id ends that message's in-progress state, which onEntitySent
                    // set when the connection was up.
                    sendingMap.remove(MSGID);
                    if (intent.getBooleanExtra("isFire", false)) {
                        // Messages sent with the isFire flag have their deletion started once the
                        // send is confirmed.
                        ChatOp.getInstance(ctx).startFireMsgDel(TASKID, MSGID);
                    }
                    refreshChatList(true);
                }
            } else if (type == 1002) {
                String TASKID = StringUtil.doEmpty(intent.getStringExtra("TASKID"));
                if (StringUtil.isEmpty(TASKID) || taskId.equals(TASKID)) {
                    String MSGID = StringUtil.doEmpty(intent.getStringExtra("MSGID"));
                    sendingMap.remove(MSGID);
                    refreshChatList(true);
                }
            } else if (type == 1003) {
                String TASKID = StringUtil.doEmpty(intent.getStringExtra("TASKID"));
                if (StringUtil.isEmpty(TASKID) || taskId.equals(TASKID)) {
                    // messageStore holds the same MessageManager as imDao, so this cast cannot
                    // fail after setup.
                    chatEntities = ((MessageManager) messageStore).getDetailInfos(taskId, currentUser, 1, chatEntities.size());
                    refreshChatList(true);
                    // Tells the V2 listener to refresh with type 3 once this list has been
                    // reloaded.
                    Intent intent1 = new Intent("com.bramero.vwechat.V2");
                    intent1.putExtra("type", 3);
                    ctx.sendBroadcast(intent1);
                }
            }
        }
    };

    @Override
    protected void onBeforeInitViews() {
        super.onBeforeInitViews();
        chatType = getIntent().getStringExtra("type");
        imDao = MessageManager.getInstance(this);
        refreshFilter = new IntentFilter("com.bramero.vwechat.V3");
        registerReceiver(this.messageReceiver, refreshFilter);
        registerReceiver(myReceiver, new IntentFilter("SENT_SMS_ACTION"));
        // listId and taskId share the same value, and an empty id ends the screen before any data
        // is loaded.
        listId = taskId = getIntent().getStringExtra("taskId");
        if (taskId == null || "".equals(taskId)) {
            finish();
            return;
        }
        // Clears this conversation's remind entry, keyed by member id, "_remind_" and task id.
        cache.remove(LoginUtil.getMemberID() + "_remind_" + taskId);
        messageStore = imDao;
        // When a contact card is being sent, this shows the card dialog and broadcasts type 0 on
        // com.bramero.sendCarte.
        boolean isSendCarte = getIntent().getBooleanExtra("isSendCarte", false);
        if (isSendCarte) {
            String sendNames = getIntent().getStringExtra("sendNames");
            showCardDialog(sendNames);
            Intent sendCarteIntent = new Intent("com.bramero.sendCarte");
            sendCarteIntent.putExtra("type", 0);
            sendBroadcast(sendCarteIntent);
        }
        subReceiveMsg();
        // Marking unread messages read runs on a plain thread so database work stays off the UI
        // thread; failures are only printed.
        new Thread(new Runnable() {
            public void run() {
                try {
                    imDao.updateDetailInfoUnRead(ctx, taskId, currentUser);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        // Broadcasts work type 19999 on the workCircleWarn action each time the screen is set up.
        Intent workCircleIntent = new Intent("com.bramero.vwechat.workCircleWarn");
        workCircleIntent.putExtra("WORK_TYPE", 19999);
        ctx.sendBroadcast(workCircleIntent);
    }

    /**
     * Collects this conversation's unread messages through MsgRelatedSharedPre and, when any
     * exist, sends them as one JSON array for the task id; nothing is sent for an empty list.
     */
    protected void subReceiveMsg() {
        executorSingle.submit(new Runnable() {
            @Override
            public void run() {
                MsgRelatedSharedPre msp = new MsgRelatedSharedPre(ctx);
                List<MsgRelatedModel> contentList = imDao.getUnReadMsg(msp, taskId, LoginUtil.getMemberID(ctx));
                if (contentList.size() > 0) {
                    ChatUtil.getInstance(ctx).sendMessageTask(JSON.toJSONString(contentList), taskId);
                }
            }
        });
    }

    /**
     * Checks only the first three entries, or all of them when there are fewer, for portrait value
     * 4. A list of two checks indexes 0 and 1, and a list of ten checks indexes 0 to 2; both
     * branches apply the same test over that range.
     */
    public boolean isNeedReceipt(List<ChatEntity> infoList) {
        int limit = 3;
        if (infoList.size() >= limit) {
            for (int i = 0; i < limit; i++) {
                if (infoList.get(i).getProtrait() == 4) {
                    return true;
                }
            }
            return false;
        } else {
            for (int i = 0, size = infoList.size(); i < size; i++) {
                if (infoList.get(i).getProtrait() == 4) {
                    return true;
                }
            }
            return false;
        }

    }

    @Override
    public void handlePendingShares() {
        super.handlePendingShares();
        sharedweblink = false;
        //分享监测
        if (VWeChatApplication.getInstance().getmShareMsg() != null) {
            shareMsg();
        }
        if (VWeChatApplication.getInstance().getmShareMsgImgThumbs() != null && !VWeChatApplication.getInstance().getmShareMsgImgThumbs().isEmpty()) {
            shareImgMsg();
        }
    }

    /**
     * Chat type "1" uses taskName as it stands. Other types read the conversation record and show
     * "name(N人)", or "群聊(N人)" when the name is empty, where N counts the comma-separated entries
     * in reserve1, so "a,b,c" gives 3.
     */
    protected void refreshChatInfo() {
        super.refreshChatInfo();
        if (taskId == null || taskId.equals("")) {
            return;
        }
        if ("1".equals(chatType)) {
            titleText.setText(taskName);
        } else {
            ChatListInfo info = imDao.getListInfoByListId(taskId, currentUser);
            if (info != null) {
                taskName = info.getSenderName() == null ? "" : info.getSenderName();
                int personNum = info.getReserve1().split(",").length;
                String title;
                if (taskName == null || taskName.equals("")) {
                    title = "群聊";
                } else {
                    title = taskName;
                }
                titleText.setText(title + "(" + personNum + "人)");
            }
        }
    }

    /**
     * Loads the newest 15 messages; fewer than 15 means nothing older exists, so loading older
     * pages is switched off.
     */
    public void initViews() {
        super.initViews();
        moreLayout.setVisibility(View.VISIBLE);
        refreshChatInfo();
        chatEntities = imDao.getDetailInfos(taskId, currentUser, 1, 15);
        if (chatEntities.size() > 0) {
            // The first entry's time is kept in maxMsgId as a reference point for the loaded page.
            maxMsgId = chatEntities.get(0).getTvInfoTime();
        }
        chatListView.setLoadOver(chatEntities.size() < 15);
        chatListView.setAllCount(imDao.getAllDetailInfoCount(taskId, currentUser));
        chatAdapter = new BaseIMAdapter(this, chatEntities, chatListView, taskName, taskId, currentUser, reqType, "");
        chatListView.setAdapter(chatAdapter);
        // Selecting the last position opens the list at its newest message.
        chatListView.setSelection(chatAdapter.getCount());
    }

    protected void bindListeners() {
        super.bindListeners();
        moreIcon
                .setBackgroundResource(R.drawable.data);
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopups();
                Intent intent = new Intent(IMDetailActivity.this,
                        IMConfigActivity.class);
                intent.putExtra("taskId", taskId);
                intent.putExtra("taskName", taskName);
                if (titleText.getText().length() > 0) {
                    intent.putExtra("groupName", titleText.getText()
                            .toString());
                }
                intent.putExtra("taskPhone", taskPhone);
                intent.putExtra("senderId", senderId);
                intent.putExtra("currentNum", currentUser);
                intent.putExtra("type", getIntent().getStringExtra("type"));
                // Request code 345 marks the result coming back from the conversation settings
                // screen.
                startActivityForResult(intent, 345);
                overridePendingTransition(R.anim.push_in, R.anim.push_out);
            }
        });

        messageInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of a delete press is handled, so each press runs
                // handleAtDeletion once.
                if (keyCode == KeyEvent.KEYCODE_DEL
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    handleAtDeletion();
                }
                // Returning false lets the normal delete still take place after the @ handling.
                return false;
            }
        });
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseGoBack();
            }
        });
    }

    /**
     * Opens the member picker only when the text ends with "@", did not get shorter since the last
     * edit, and the chat type is "2", so deleting back to an "@" does not reopen it. The super
     * call runs in every case.
     */
    protected void onTextEdited(final String s) {
        ChatListInfo info = imDao.getListInfoByListId(taskId, LoginUtil.getMemberID(ctx));
        if ("@".equals(s.toString().substring(s.length() - 1))
                && lastInputLength <= s.length() && chatType.equals("2")) {
            Intent intent = new Intent(this, IMSelectorActivity.class);
            // The picker receives the conversation's type value under the "taskId" key, not the
            // task id itself.
            intent.putExtra("taskId", info.getType());
            intent.putExtra("taskPhone", taskPhone);
            // Request code 11001 identifies the picker result when it comes back.
            startActivityForResult(intent, 11001);

            overridePendingTransition(R.anim.push_in, R.anim.push_out);

        }
        super.onTextEdited(s);
    }

    protected void onEntitySent(ChatEntity chatEntity, int sendType, boolean isReSend) {
        // A message is tracked as in progress only while the connection is up; the 1001 and 1002
        // broadcasts later remove it by uuid.
        if (ChatConnection.getInstance().isConnected()) {
            sendingMap.put(chatEntity.getUuid(), true);
        }
        ChatOp.getInstance(ctx).sendMsgTask(chatType, taskPhone, chatEntity);
    }

    public void onPositionSelected(int currentPos) {
        super.onPositionSelected(currentPos);
        // An out-of-range position is caught, so nothing is marked, but the finally block still
        // refreshes the list.
        try {
            ChatEntity entity = this.chatEntities.get(currentPos);
            // The entry is relabelled as a secure SMS and saved back to the store.
            entity.setShowImage("安全短信");
            imDao.updateMsg(entity);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            chatAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the in-progress map and unregisters both receivers that setup registered.
        this.sendingMap.clear();
        unregisterReceiver(messageReceiver);
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
        }
    }

    /**
     * 分享
     */
    private void shareMsg() {
        // Text shares go through sendTypedMessage with type 1, file shares send their content with
        // type 6, and any other kind sends type 8 with empty content.
        if (ChatType.TEXT.getValue().equals(VWeChatApplication.getInstance().getmShareMsg().getReserve3())) {
            sendTypedMessage(1, VWeChatApplication.getInstance().getmShareMsg().getContent(), "");
        } else if (ChatType.FILE.getValue().equals(VWeChatApplication.getInstance().getmShareMsg().getReserve3())) {
            sendMessage(6, VWeChatApplication.getInstance().getmShareMsg().getContent());
        } else {
            sendMessage(8, "");
        }
        afterShared();
    }

    private void shareImgMsg() {
        List<String> thumbs = VWeChatApplication.getInstance().getmShareMsgImgThumbs();
        List<String> tmps = VWeChatApplication.getInstance().getmShareMsgImgTmps();
        // The byte array starts empty and is replaced only when a temp file exists, so its Base64
        // form can be empty.
        byte[] bytes = {};
        for (int i = 0; i < thumbs.size(); i++) {
            // Waits 10 ms before each image after the first, so images go out with a short gap
            // between them.
            if (i != 0) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
            }
            if (new File(tmps.get(i)).exists()) {
                bytes = FileUtils.getBytesFromFile(new File(tmps.get(i)));
            }
            sendAudioMessage(thumbs.get(i), Base64.encodeToString(bytes, Base64.NO_WRAP), false);
        }
        // Clears the shared image lists, so a later call to handlePendingShares does not send them
        // again.
        VWeChatApplication.getInstance().clearmShareMsgImgs();
        afterShared();
    }

    /**
     * 分享后的处理
     */
    private void afterShared() {
        // Share type 0 is an external link, so the user chooses between returning to the browser,
        // which finishes every activity, and staying in the app. The dialog cannot be cancelled,
        // so a choice is required, and both choices clear the pending share.
        if (VWeChatApplication.getInstance().getmShareMsg() != null
                && VWeChatApplication.getInstance().getmShareMsg().getShareType() == 0) {//外链
            new MyAlertDialog.Builder(ctx).setTitle("已分享")
                    .setNeutralButton("返回浏览器", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            VWeChatApplication.getInstance().setmShareMsg(null);
                            ActivityManager.finishAllActivity();
                            dialog.cancel();
                        }
                    }).setNegativeButton("留在V网通", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    VWeChatApplication.getInstance().setmShareMsg(null);
                    sharedweblink = true;
                    dialog.cancel();
                }
            }).setCancelable(false).show();
        } else {
            VWeChatApplication.getInstance().setmShareMsg(null);
        }
    }

    /**
     * 重写返回键的功能
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled, not key repeats, and each one broadcasts type 24
        // on V1.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Intent itBro = new Intent("com.bramero.vwechat.V1");
            itBro.putExtra("type", 24);
            sendBroadcast(itBro);
            // After a shared external link, back goes to the home tab with isLogin false and
            // clears the pending share, and the event is consumed.
            if (sharedweblink) {
                Intent it = new Intent(ctx, HomeTabHostAcitivity.class);
                it.putExtra("isLogin", false);
                startActivity(it);
                finish();
                VWeChatApplication.getInstance().setmShareMsg(null);
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
