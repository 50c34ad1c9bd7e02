/*
 * Turns a reply typed in the lock-screen popup into an outgoing chat message in the background.
 * startSendService packs the recipient name, task id, text and message type into an Intent.
 * onStartCommand rebuilds a ChatEntity from those extras and stores it locally as an outgoing
 * message marked "sending". For type 3 it then swaps the list id for a decoded group id. Last, it
 * updates the unread state for that list and hands the entity to ChatOp to send.
 */
package com.bramero.vwechat.screenpopup.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.common.ChatOp;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.IMGroupUtil;
import com.bramero.vwechat.ui.im.model.IMTypeMach;

import java.util.UUID;

/**
 * 发消息服务类
 */
public class SendMessageService extends Service {
    /**
     * Intent extra keys shared by startSendService, which writes them, and onStartCommand, which
     * reads them back.
     */
    private static final String KEY_NAME = "key_name";
    private static final String KEY_TASK_ID = "key_task_id";
    private static final String KEY_CONTENT = "key_content";
    private static final String KEY_TYPE = "key_type";

    public SendMessageService() {
        super();
    }

    /**
     * 保存发送的信息到本地库
     *
     * @param entity
     */
    private void saveChatEntity(ChatEntity entity) {
        // The logged-in member is both the sender (nameId) and the owning account (loginNum), and
        // isComeMsg "false" marks the row as outgoing.
        entity.setNameId(LoginUtil.getMemberID());
        entity.setAudioInfo("");
        entity.setShowImage("");
        entity.setState("true");
        entity.setLoginNum(LoginUtil.getMemberID());
        entity.setReserve1("sending");
        entity.setReserve3("1");
        entity.setIsComeMsg("false");
        // A fresh random UUID and the current time in milliseconds are set on every save, so two
        // sends of the same text are still stored as separate rows.
        entity.setUuid(UUID.randomUUID().toString());
        entity.setChatTime(String.valueOf(System.currentTimeMillis()));

        entity.setTvInfoTime(entity.getTvInfoTime());

        try {
            // The database id returned by the save is kept on the entity, so the later send step
            // works on the same row.
            entity.setId(MessageManager.getInstance(VWeChatApplication.getApplication())
                    .saveDetailInfos(entity));
        } catch (Exception e) {
            // If the local save throws, the id is set to -1 instead of failing, and the message is
            // still sent.
            entity.setId(-1);
        }

    }

    /**
     * Must be called with a Context that can start services; every argument goes through the
     * Intent unchanged.
     */
    public static void startSendService(Context context, String name, String taskId,
                                        String content, String type) {
        Intent i = new Intent(context, SendMessageService.class);
        i.putExtra(KEY_NAME, name);
        i.putExtra(KEY_TASK_ID, taskId);
        i.putExtra(KEY_CONTENT, content);
        i.putExtra(KEY_TYPE, type);


        // Started from the popup while it shows, so a plain start is allowed on Android 8+ too; the
        // service never calls startForeground, which a foreground start would require.
        context.startService(i);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        // The entity is saved before the group-id swap below, so for group chats the stored row
        // keeps the raw taskId as its list id.
        ChatEntity entity = new ChatEntity();
        entity.setContent(i.getStringExtra(KEY_CONTENT));
        String taskId = i.getStringExtra(KEY_TASK_ID);
        String type = i.getStringExtra(KEY_TYPE);
        entity.setListId(taskId);
        entity.setName(i.getStringExtra(KEY_NAME));
        saveChatEntity(entity);
        try {
            // Only type code 3 gets the decoded group id. If decoding throws, the list id stays
            // the raw taskId and sending goes on.
            if (IMTypeMach.mach(type) == 3) {
                entity.setListId(String.valueOf(IMGroupUtil
                        .decodeGroupId(taskId)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Unread state is updated with the possibly swapped list id and the logged-in member id
        // that saveChatEntity set.
        MessageManager.getInstance(VWeChatApplication.getApplication()).updateDetailInfoUnRead(this, entity.getListId(), entity.getLoginNum());
        com.bramero.vwechat.ui.common.ChatOp.getInstance(this).sendMsgTask(type, "", entity);

        return START_NOT_STICKY;
    }
}
