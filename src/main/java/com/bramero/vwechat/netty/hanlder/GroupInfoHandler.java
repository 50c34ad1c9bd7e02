/*
 * Processes task-group packets: RESPONSE packets with head TaskGroup hand their parsed Response to
 * ReqServerBack, and REQUEST packets with that head update the local chat list through
 * MessageManager. A per-group server time kept in GroupSharedPre decides whether a push is newer
 * than what was last applied. Membership events are turned into chat event messages by
 * ChatManager, and deletions remove the conversation and clear its unread count. Each TaskGroup
 * request is acknowledged in a finally block, and broadcasts tell the UI to refresh; packets with
 * other heads go to the next handler.
 */
package com.bramero.vwechat.netty.hanlder;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.protobuf.InvalidProtocolBufferException;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.common.ReqServerBack;
import com.bramero.vwechat.netty.sharepre.GroupSharedPre;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.ChatManager;
import com.bramero.vwechat.netty.util.ChatUtil;
import com.bramero.vwechat.netty.util.IMUtil;
import com.bramero.vwechat.service.IMService;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.rennodor.utils.StringUtils;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

/**
 * @desc 群信息handler
 */
public class GroupInfoHandler extends ChannelInboundHandlerAdapter{
    Context appContext;
    ACache aCache;
    /**
     * Stores the last applied server time for each group key, used to ignore stale pushes.
     */
    GroupSharedPre groupSharedPre;

    public GroupInfoHandler(Context appContext) {
        this.appContext = appContext;
        aCache = ACache.get(appContext);
        groupSharedPre = new GroupSharedPre(appContext);
    }

    /**
     * Builds a new chat-list row for a group; callers pass the derived group key as listID and the
     * push's target ID as loginNum. Type 6 rows are stored already marked deleted, and the member
     * list is written only when it is non-empty.
     */
    private void saveGroupListInfo(VWTProtocol.TaskGroup taskGroup, String listID, String loginNum, MessageManager messageManager) {
        ChatListInfo info = new ChatListInfo();
        if (taskGroup.getType() == 6) {
            info.setIsDel("true");
        } else {
            info.setIsDel("false");
        }

        info.setListID(listID);
        info.setSenderId(taskGroup.getTaskName());
        info.setSenderName(taskGroup.getTaskName());
        // The server time is stored as a decimal string both as the last time and in reserve3.
        info.setLastTime(taskGroup.getServerTime() + "");
        info.setLoginNum(loginNum);
        if (StringUtils.isNotEmpty(taskGroup.getTaskMembers())) {
            info.setReserve1(taskGroup.getTaskMembers());
        }
        info.setReserve2(taskGroup.getCreateUserTel());
        info.setReserve3(taskGroup.getServerTime()+"");
        // Type "2", isType "1" and isRead "0" mark the row as a group entry with nothing read yet.
        info.setType("2");
        info.setIsType("1");
        info.setIsRead("0");
        messageManager.saveListInfos(info);
    }

    public void handleGroupPacket(ChannelHandlerContext ctx, VWTProtocol.Packet packet) throws InvalidProtocolBufferException {
        VWTProtocol.Packet.Head head = packet.getHead();
        VWTProtocol.TaskGroup taskGroup;

        MessageManager messageManager = MessageManager.getInstance(appContext);

        // Becomes false only on the delete-group (type 6) paths; it decides the stored-time branch
        // below and is sent to the UI as an extra.
        boolean canSendMsg = true;
        switch (packet.getMessageType()){
            case RESPONSE:
                if (head.equals(VWTProtocol.Packet.Head.TaskGroup)){
                    VWTProtocol.Response response = VWTProtocol.Response.parseFrom(packet.getBody());
                    Log.d("receives the message","消息接受响应："+response.getRequestId());
                    // ReqServerBack receives the response so the caller waiting on this request ID
                    // can be matched.
                    ReqServerBack.getInstance(appContext).setResponse(response);
                }else{
                    ctx.fireChannelRead(packet);
                }
                break;
            case REQUEST:
                if (head.equals(VWTProtocol.Packet.Head.TaskGroup)){
                    // Parsing happens before the try, so a bad body throws out of this method and
                    // no acknowledgement is sent.
                    taskGroup = VWTProtocol.TaskGroup.parseFrom(packet.getBody());
                    String loginNum = LoginUtil.getMemberID(appContext);
                    // The "OLE_" prefix is stripped from the target, so for example "OLE_1001"
                    // becomes "1001".
                    String listID = taskGroup.getTo().replace("OLE_", "");
                    try {
                        // The key built from the task ID and target is used both to look up the
                        // list row and to index the stored server time.
                        String firstOf = IMUtil.firstOf(taskGroup.getTaskId() + "", listID);
                        ChatListInfo chatListInfo = messageManager.getListInfoByListId(firstOf, listID);

                        // Type 99 only renames an existing row and refreshes the list; it skips
                        // the time check and never creates a row.
                        if (taskGroup.getType() == 99) {
                            if (chatListInfo != null) {
                                // Note that loginNum on the row is set to the target ID, matching
                                // how saveGroupListInfo is called.
                                chatListInfo.setLoginNum(listID);
                                chatListInfo.setSenderId(taskGroup.getTaskName());
                                chatListInfo.setSenderName(taskGroup.getTaskName());
                                chatListInfo.setReserve1(taskGroup.getTaskMembers());
                                chatListInfo.setReserve2(taskGroup.getCreateUserTel());
                                messageManager.updateListInfoNameById(chatListInfo);

                                Intent intent = new Intent("com.bramero.vwechat.V2");
                                intent.putExtra("type", 3);
                                appContext.sendBroadcast(intent);
                            }
                        } else {
                            // A stored time of 0 means no time has been stored for this group yet,
                            // which the staleness test below treats as "not seen".
                            long time = groupSharedPre.getGroup(firstOf);
                            int eventType = -1;
                            // Types 4 to 8 are membership events; their type becomes the event
                            // type unless the type-4 branch below resets it.
                            if (taskGroup.getType() == 4 || taskGroup.getType() == 5 || taskGroup.getType() == 6
                                    || taskGroup.getType() == 7 || taskGroup.getType() == 8) {
                                eventType = taskGroup.getType();
                                // An empty sender means the server did the operation itself, so no
                                // event message is created and only deletion (type 6) is handled.
                                if (StringUtils.isNotEmpty(taskGroup.getFrom())) {
                                    String operationMembers;
                                    // When the target is not among the operated members, the event
                                    // text uses those members as given.
                                    if (!taskGroup.getOperationMembers().contains(listID)) {
                                        operationMembers = taskGroup.getOperationMembers();
                                    } else if (taskGroup.getType() == 4) {
                                        //从成员列表中去掉当前登录用户
                                        String taskMembers2 = taskGroup.getTaskMembers();
                                        // A trailing comma is added so the last member also
                                        // matches the "id," pattern, for example "a,b,c" with
                                        // loginNum "c" becomes "a,b,c," then "a,b," then "a,b".
                                        if (!taskMembers2.endsWith(",")) {
                                            taskMembers2 += ",";
                                        }
                                        taskMembers2 = taskMembers2.replace((loginNum + ","), "");
                                        if (taskMembers2.endsWith(",")) {
                                            taskMembers2 = taskMembers2.substring(0, taskMembers2.length() - 1);
                                        }
                                        operationMembers = taskMembers2;
                                        // With the event type back at -1, the event message is
                                        // sent as -1 and a missing row may still be created in the
                                        // newer-push branch.
                                        eventType = -1;
                                    } else {
                                        // The conversation is deleted only when type 6 reaches
                                        // this branch and the target is the logged-in member;
                                        // other types just pass the raw operated members on.
                                        if (taskGroup.getType() == 6 && loginNum.equals(listID)) {
                                            canSendMsg = false;
                                            //删除会话并清除未读数
                                            messageManager.deleteInfoByList(firstOf, listID);
                                            IMService.getAndResetUnread(firstOf, appContext);
                                            // Both V1 notices go through LocalBroadcastManager, so
                                            // only receivers registered with it in this process
                                            // get the zero unread count, unlike the global V2 and
                                            // V3 broadcasts.
                                            Intent intent3 = new Intent("com.bramero.vwechat.V1");
                                            intent3.putExtra("type", 3);
                                            intent3.putExtra("nums", 0);
                                            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent3);
                                        }
                                        operationMembers = taskGroup.getOperationMembers();
                                    }
                                    new ChatManager(appContext).sendGroupEventMessage(eventType, taskGroup.getTaskId() + "",
                                            taskGroup.getFrom(), operationMembers,
                                            taskGroup.getServerTime() + "", listID);
                                } else if (taskGroup.getType() == 6) {
                                    // A server-side delete removes the conversation and its unread
                                    // count whatever the target is; the UI is told only when the
                                    // target is the logged-in member.
                                    canSendMsg = false;
                                    //删除会话并清除未读数
                                    messageManager.deleteInfoByList(firstOf, listID);
                                    IMService.getAndResetUnread(firstOf, appContext);
                                    if (loginNum.equals(listID)) {
                                        Intent intent5 = new Intent("com.bramero.vwechat.V1");
                                        intent5.putExtra("type", 3);
                                        intent5.putExtra("nums", 0);
                                        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent5);
                                    }
                                }
                            }
                            // Type 2 is a rename and produces a rename message; the constant 1 is
                            // passed through to ChatManager unchanged.
                            if (taskGroup.getType() == 2) {
                                new ChatManager(appContext).sendGroupRenameMessage(taskGroup.getType(), 1, taskGroup.getTaskId() + "",
                                        taskGroup.getFrom(), taskGroup.getServerTime() + "", listID, taskGroup.getTaskName());
                            }
                            // A deleted group or a push no newer than the stored time takes this
                            // branch; for example, with stored time 1000, a push at 900 or 1000
                            // lands here and one at 1200 goes to the else.
                            if (!canSendMsg || (time != 0 && time >= taskGroup.getServerTime())) {
                                if (chatListInfo == null) {
                                    saveGroupListInfo(taskGroup, firstOf, listID, messageManager);
                                } else {
                                    // An existing row is only marked not deleted; its name and
                                    // members are not overwritten by a push that is not newer.
                                    if (!"false".equals(chatListInfo.getIsDel())) {
                                        chatListInfo.setIsDel("false");
                                        messageManager.updateListInfoNameById(chatListInfo);

                                    }
                                }
                            } else {
                                // The newer server time is stored first, so a later push with the
                                // same or an older time counts as stale.
                                groupSharedPre.saveGroup(firstOf, taskGroup.getServerTime());
                                if (chatListInfo != null) {
                                    chatListInfo.setIsDel("false");
                                    chatListInfo.setLoginNum(listID);
                                    chatListInfo.setSenderId(taskGroup.getTaskName());
                                    chatListInfo.setSenderName(taskGroup.getTaskName());
                                    chatListInfo.setReserve1(taskGroup.getTaskMembers());
                                    chatListInfo.setReserve2(taskGroup.getCreateUserTel());
                                    messageManager.updateListInfoNameById(chatListInfo);
                                } else {
                                    // Without an existing row, a new one is created only when the
                                    // event type is -1; membership events of types 4 to 8 that
                                    // keep their type create none.
                                    if (eventType == -1) {
                                        saveGroupListInfo(taskGroup, firstOf, listID, messageManager);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        //处理失败时仍在finally中应答服务器并通知界面
                    } finally {
                        // The acknowledgement is sent even when processing threw, because the
                        // catch above swallows every Exception.
                        ChatUtil.getInstance(appContext).sendResponse(ctx, packet, taskGroup.getRequestId());

                        // The refresh broadcasts go out only when the target is the logged-in
                        // member; V3 also carries canSendMsg so the chat screen can block input
                        // after a deletion.
                        if (loginNum.equals(listID)) {
                            Intent intent2 = new Intent("com.bramero.vwechat.V3");
                            intent2.putExtra("type", 3);
                            intent2.putExtra("canSendMsg", canSendMsg);
                            appContext.sendBroadcast(intent2);
                            Intent intent = new Intent("com.bramero.vwechat.V2");
                            intent.putExtra("type", 3);
                            appContext.sendBroadcast(intent);
                        }
                    }
                }else{
                    // REQUEST packets with other heads continue to the next handler, just as
                    // RESPONSE packets with other heads do.
                    ctx.fireChannelRead(packet);
                }
                break;
        }
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        // The cast assumes an earlier decoder yields Packet objects; anything else throws
        // ClassCastException.
        VWTProtocol.Packet newPacket = (VWTProtocol.Packet)msg;
        try {
            handleGroupPacket(ctx, newPacket);
        } catch (InvalidProtocolBufferException e) {
            // A parse failure is only printed; the packet is not forwarded and no acknowledgement
            // is sent.
            e.printStackTrace();
        }
    }
}
