/*
 * Decodes protocol-buffer packets from a Netty pipeline and acts on each one according to its
 * message type and head. Server-sent REQUEST packets cover forced logout and team removal,
 * group-list sync, offline-message batches, log upload, QR tokens, read receipts, recalls and
 * group notices. RESPONSE packets carry replies to earlier client calls: heartbeats, receipt
 * results, history and group queries. channelRead casts each inbound object to a Packet and passes
 * it to handlePacket, and any head not handled here is passed on with fireChannelRead. Results go
 * to local stores, fields on the application singleton, MyGroupObservable, ReqServerBack or
 * package broadcasts, and several request branches write an acknowledgement back on the same
 * context through ChatUtil.sendResponse.
 */
package com.bramero.vwechat.netty.hanlder;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.common.ReqServerBack;
import com.bramero.vwechat.netty.model.CustomPacket;
import com.bramero.vwechat.netty.sharepre.GroupSharedPre;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.ChatManager;
import com.bramero.vwechat.netty.util.ChatUtil;
import com.bramero.vwechat.netty.util.ConnUtil;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.network.observable.MyGroupObservable;
import com.bramero.vwechat.qrcode.task.GroupQRCodeTask;
import com.bramero.vwechat.service.UpLoadLogService;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.message.db.MsgRelatedSharedPre;
import com.bramero.vwechat.ui.im.message.model.MsgRelatedModel;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.model.IMGroupUtil;
import com.rennodor.utils.StringUtils;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.List;

/**
 * 接受其他请求----请求
 */
public class OtherActionHandler extends ChannelInboundHandlerAdapter {
    /**
     * Application context taken from the constructor's argument. It is used to start services,
     * send broadcasts and look up the current member.
     */
    Context appContext;
    ACache cache;
    ChatManager chatManager;
    /**
     * Field instance of the message store. handlePacket shadows it with a local of the same name,
     * so only the explicit this.messageManager calls reach this field.
     */
    MessageManager messageManager;
    /**
     * Holds the server time of each group id, written once per group during the group-list sync.
     */
    GroupSharedPre groupSharedPre;
    /**
     * Per-message record of who has not read it yet, reduced by incoming read receipts and passed
     * to updateMsgRelatedState for receipt responses.
     */
    MsgRelatedSharedPre msgRelatedSharedPre;

    /**
     * Every helper is built from the given context, so the handler is ready as soon as it is
     * constructed and needs no later setup.
     */
    public OtherActionHandler(Context context) {
        appContext = context.getApplicationContext();
        cache = ACache.get(context);
        chatManager = new ChatManager(context);
        groupSharedPre = new GroupSharedPre(context);
        msgRelatedSharedPre = new MsgRelatedSharedPre(context);
        messageManager = MessageManager.getInstance(context);
    }

    /**
     * Returns memberName when it is not empty. Otherwise it asks WeixinService for the name by
     * member id, and if that also comes back empty the result is replaced by an empty string. The
     * recall branch calls it with an empty name, so only the lookup path runs there.
     */
    private String resolveMemberName(String memberId, String memberName) {
        String memberNamewe = memberName;
        if (StringUtils.isEmpty(memberNamewe)) {
            memberNamewe = new WeixinService().getWeixinMenberNameByID(memberId, appContext);
            if (StringUtils.isEmpty(memberNamewe)) {
                memberNamewe = "";
            }
        }
        return memberNamewe;
    }

    /**
     * Branches first on message type, then on head, then on the body's type code. Most branches
     * parse the body or fileData again into a specific protobuf message, and a parse failure is
     * thrown to channelRead.
     */
    public void handlePacket(ChannelHandlerContext ctx, VWTProtocol.Packet msg) throws InvalidProtocolBufferException {
        VWTProtocol.Packet.MessageType msgType = msg.getMessageType();
        VWTProtocol.Packet.Head act = msg.getHead();
        // Unqualified messageManager calls below use this local, which comes from the same
        // getInstance call as the field.
        MessageManager messageManager = MessageManager.getInstance(appContext);
        switch (msgType) {
            case REQUEST:
                // A RequestAction body carries a numeric type that selects the action, a content
                // string and the requestId used for the acknowledgement.
                if (act.equals(VWTProtocol.Packet.Head.RequestAction)) {
                    final VWTProtocol.RequestAction response = VWTProtocol.RequestAction.parseFrom(msg.getBody());
                    switch (response.getType()) {
                        //登录异地
                        case 1:
                            // With no content the user is logged out at once and nothing is
                            // acknowledged.
                            if (StringUtils.isEmpty(response.getContent())) {
                                LogFileUtil.getInstance().writeDefaultLog("logout by OtherActionHandler");
                                LoginUtil.logout();
                            } else {
                                // Content is JSON here. Whether parsing fails, a key is missing or
                                // the type matches nothing, the finally block still acknowledges
                                // the request.
                                try {
                                    JSONObject info = JSON.parseObject(response.getContent());
                                    // 1 表示成员被踢出团队  2 表示成员自己主动退出团队  否则自己主动退出团队
                                    if (info.containsKey("type")) {
                                        // type is read as a string and converted. A non-numeric
                                        // value throws, and the catch below absorbs it.
                                        int type = Integer.valueOf(info.getString("type"));
                                        if (type == 1 || type == 2) {
                                            String roleId = StringUtils.defaultIfEmpty(info.getString("toRoleId"));
                                            String corpId = StringUtils.defaultIfEmpty(info.getString("corpId"));

                                            // When the affected role is the logged-in member, the
                                            // app logs out with a notice. Any other role only has
                                            // its local data for that corp removed.
                                            if (LoginUtil.getMemberID().equals(roleId)) {
                                                LoginUtil.logout("您已被管理员移除本团队");
                                            } else {
                                                WeixinService weixinSerice = new WeixinService();
                                                weixinSerice.delAboutInfo(roleId, corpId);
                                            }
                                        }
                                    }
                                } catch (Exception ignore) {
                                } finally {
                                    ChatUtil.getInstance(appContext).sendResponse(ctx, msg, response.getRequestId());
                                }
                            }
                            break;
                        //获取GroupList
                        case 2:
                            // The full group list replaces the local list rows. The shown ids are
                            // read before deleteAllInfosByList so the loop can still tell existing
                            // groups from new ones, and reversing the two calls would make every
                            // group look new.
                            VWTProtocol.ImGroupList groupList = VWTProtocol.ImGroupList.parseFrom(msg.getFileData());

                            List<String> localListIDList = this.messageManager.getListInfosShow(LoginUtil.getMemberID(appContext));
                            this.messageManager.deleteAllInfosByList();

                            for (VWTProtocol.TaskGroup item : groupList.getTaskGroupsList()) {
                                final String senderId = item.getTo(); //自己的roleId
                                final String id;
                                // Type 3 tasks get an id built by IMGroupUtil.encodeGroupId. All
                                // others use the plain task id, so task 42 of type 1 becomes "42".
                                if (item.getType() == 3) {
                                    id = IMGroupUtil.encodeGroupId(item.getTaskId());
                                } else {

                                    id = String.valueOf(item.getTaskId());
                                }
                                // The row is looked up by list id together with the sender id,
                                // which is the member's own role id for that group.
                                ChatListInfo chatListInfo = messageManager.getListInfoByListId(id, senderId);

                                groupSharedPre.saveGroup(id, item.getServerTime());


                                // Known groups get their names, member list and creator phone
                                // updated. Unknown groups get a new row marked isDel "true", type
                                // "2", isType "1" and unread, with the task name in both senderId
                                // and senderName.
                                if (localListIDList.contains(id)) {
                                    // 需要更新的数据
                                    chatListInfo.setLoginNum(senderId);
                                    chatListInfo.setSenderId(item.getTaskName());
                                    chatListInfo.setSenderName(item.getTaskName());
                                    chatListInfo.setReserve1(item.getTaskMembers());
                                    chatListInfo.setReserve2(item.getCreateUserTel());
                                    messageManager.updateListInfoNameById(chatListInfo);
                                } else {
                                    // 需要新增的数据
                                    ChatListInfo listInfo = new ChatListInfo();
                                    listInfo.setIsDel("true");
                                    listInfo.setListID(id);
                                    listInfo.setSenderId(item.getTaskName());
                                    listInfo.setSenderName(item.getTaskName());
                                    listInfo.setLoginNum(senderId);
                                    listInfo.setReserve1(item.getTaskMembers());
                                    listInfo.setReserve2(item.getCreateUserTel());
                                    listInfo.setType("2");
                                    listInfo.setIsType("1");
                                    listInfo.setIsRead("0");
                                    messageManager.saveListInfos(listInfo);
                                }
                            }


                            break;
                        case 3:
                            ConnUtil.logDebug(" 收到离线消息等待处理、、、、、、");
                            LogFileUtil.getInstance().writeDefaultLog("收到离线消息等待处理、、、、、、");
                            // The batch is queued on the application object together with ctx and
                            // the packet, so whatever startOffline begins can process it and reply
                            // later. Nothing is acknowledged here.
                            VWTProtocol.ImMessageList offlineList = VWTProtocol.ImMessageList.parseFrom(msg.getFileData());
                            CustomPacket offlinePacket = new CustomPacket(ctx, msg, offlineList);
                            VWeChatApplication.getInstance().allOfflineMsg.add(offlinePacket); //服务器通知用户的离线消息
                            LoginUtil.startOffline(appContext);

                            break;
                        // From API 26 a service started while the app may be in the background has
                        // to be started with startForegroundService.
                        case 7: //上传日志
                            Intent intent = new Intent(appContext, UpLoadLogService.class);
                            intent.putExtra("command", "command");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                appContext.startForegroundService(intent);
                            } else {
                                appContext.startService(intent);
                            }
                            break;
                        case 9:

                            // The token in content is broadcast with setPackage, so only receivers
                            // in this app's own package get it.
                            Intent intent1 = new Intent(GroupQRCodeTask.CLASS_NAME);
                            intent1.putExtra("token", response.getContent());
                            intent1.setPackage(appContext.getPackageName());
                            appContext.sendBroadcast(intent1);
                            break;
                        // Unknown request types are dropped: they are neither acknowledged nor
                        // passed on.
                        default:
                            return;
                    }
                } else if (act.equals(VWTProtocol.Packet.Head.MessageRelated)) {
                    VWTProtocol.MessageRelated response = VWTProtocol.MessageRelated.parseFrom(msg.getBody());
                    // The content JSON identifies the message (msgId), the acting role (roleId)
                    // and optionally a user name.
                    MsgRelatedModel relatedModel = JSON.parseObject(response.getContent(), MsgRelatedModel.class);
                    // Read receipt: that role is removed from the message's unread set, the chat
                    // screen is told through the V3 broadcast with the task id, and the request is
                    // acknowledged.
                    if (response.getType() == 1) {
                        //这条消息已经有人已读了，需要更新对应的状态为 已读
                        msgRelatedSharedPre.subUnReadPerson(relatedModel.getMsgId(), relatedModel.getRoleId());

                        Intent intentsend = new Intent("com.bramero.vwechat.V3");
                        intentsend.putExtra("TASKID", response.getTaskId());
                        intentsend.putExtra("type", 3);
                        appContext.sendBroadcast(intentsend);

                        ChatUtil.getInstance(appContext).sendResponse(ctx, msg, response.getRequestId());
                    } else if (response.getType() == 2) { //撤回消息
                        ChatEntity bean = messageManager.getMsgByUUID(StringUtils.defaultIfEmpty(relatedModel.getMsgId()), response.getToRoleId());
                        if (bean != null) {

                            // The stored entity is turned into a recall notice. For example, role
                            // "r7" recalling message "m1" gives uuid "r7_m1", and the content
                            // keeps "m1".
                            bean.setProtrait(5); //自定义消息类型
                            try {
                                bean.setUuid(relatedModel.getRoleId() + "_" + relatedModel.getMsgId());
                                String chatTime = "" + response.getServerTime();
                                if (StringUtils.isEmpty(chatTime)) {
                                    chatTime = "" + System.currentTimeMillis();
                                }
                                bean.setChatTime(chatTime);
                                bean.setTvInfoTime(chatTime);
                                bean.setIsComeMsg("true");
                                bean.setNameId(relatedModel.getRoleId()); //回执的时候都改过来
                                bean.setContent(relatedModel.getMsgId());
                                if (StringUtils.isEmpty(relatedModel.getUserName())) {
                                    bean.setName(resolveMemberName(relatedModel.getRoleId(), ""));
                                } else {
                                    bean.setName(relatedModel.getUserName());
                                }

                                bean.setState("true");
                                bean.setReserve1("200");
                                bean.setReserve3("0");
                                // The original row is deleted before the notice is saved, so the
                                // recalled message is not shown twice. The delete count only goes
                                // to the log.
                                int recall_id = messageManager.deleteDetailByMsgID(relatedModel.getMsgId(), response.getToRoleId());
                                LogFileUtil.getInstance().writeDefaultLog("recall_id:" + recall_id);
                                Integer aLong = messageManager.saveDetailInfos(bean);
                                // A save result of -1 skips both broadcasts and the
                                // acknowledgement. Any other result refreshes the chat screen (V3)
                                // and the message list (V2) and then acknowledges.
                                if (aLong.intValue() != -1) {
                                    Intent intentsend = new Intent("com.bramero.vwechat.V3");
                                    intentsend.putExtra("TASKID", response.getTaskId());
                                    intentsend.putExtra("type", 3);
                                    appContext.sendBroadcast(intentsend);

                                    Intent intentsend2 = new Intent("com.bramero.vwechat.V2");
                                    intentsend2.putExtra("type", 3); //刷新消息页面
                                    appContext.sendBroadcast(intentsend2);

                                    ChatUtil.getInstance(appContext).sendResponse(ctx, msg, response.getRequestId());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        } else {
                            // A message that is not stored locally is still acknowledged, so the
                            // recall is answered even when there was nothing to replace.
                            ChatUtil.getInstance(appContext).sendResponse(ctx, msg, response.getRequestId());
                        }

                    }
                } else if (act.equals(VWTProtocol.Packet.Head.MyGroup)) { //群聊相关请求
                    // Group notices go only to observers, and no acknowledgement is sent.
                    VWTProtocol.MyGroup myGroup = VWTProtocol.MyGroup.parseFrom(msg.getBody());
                    MyGroupObservable.getInstance().notifyObservers(myGroup);
                } else {
                    // Heads not handled here go on to the next inbound handler.
                    ctx.fireChannelRead(msg);
                }
                break;
            case RESPONSE:
                if (act.equals(VWTProtocol.Packet.Head.HEARTBEAT)) {
                    VWTProtocol.Response responses = VWTProtocol.Response.parseFrom(msg.getBody());
                    LogFileUtil.getInstance().writeDefaultLog("接收到心跳回执。。。。" + responses.toString());
                    // Each heartbeat reply replaces the previous one kept on the application
                    // object.
                    VWeChatApplication.getInstance().heartBeat = responses;
                } else if (act.equals(VWTProtocol.Packet.Head.MessageRelated)) {

                    VWTProtocol.Response responses = VWTProtocol.Response.parseFrom(msg.getBody());
                    // The response type picks the consumer: 1 applies a JSON list of receipt
                    // results for the current member, 2 is kept on the application object, and 3
                    // goes to ReqServerBack.
                    if (responses.getType() == 1) {
                        VWTProtocol.MessageRelated response = VWTProtocol.MessageRelated.parseFrom(responses.getResponseContent());
                        Log.d("receives the message", "回执消息接受响应：" + response.getContent() + "&&" + response.getRequestId());
                        List<MsgRelatedModel> relateds = JSON.parseArray(response.getContent(), MsgRelatedModel.class);
                        this.messageManager.updateMsgRelatedState(msgRelatedSharedPre, relateds, LoginUtil.getMemberID(appContext));

                    } else if (responses.getType() == 2) {
                        Log.d("receives the message", "消息接受响应：" + responses.getRequestId());
                        VWeChatApplication.getInstance().setAboutJson(responses);
                    } else if (responses.getType() == 3) {
                        ReqServerBack.getInstance(appContext).setResponse(responses);
                    }
                } else if (act.equals(VWTProtocol.Packet.Head.ImMessageHis)) {
                    LogFileUtil.getInstance().writeDefaultLog("获取到历史数据、、、、、、");
                    VWTProtocol.Response responses = VWTProtocol.Response.parseFrom(msg.getBody());
                    ByteString responseHtory = responses.getResponseContent();
                    CustomPacket historyPacket;
                    // Empty response content gives a history packet with null group and message
                    // lists. In both cases it replaces any earlier value in allHisMsg.
                    if (responseHtory.size() != 0) {
                        VWTProtocol.ImMessageHisList response = VWTProtocol.ImMessageHisList.parseFrom(responseHtory);
                        historyPacket = new CustomPacket(ctx, msg, response.getImGroupList(), response.getImMessageList());
                    } else {
                        historyPacket = new CustomPacket(ctx, msg, null, null);
                    }

                    VWeChatApplication.getInstance().allHisMsg = historyPacket;
                } else if (act.equals(VWTProtocol.Packet.Head.RequestAction)) {
                    final VWTProtocol.Response response = VWTProtocol.Response.parseFrom(msg.getBody());
                    // Type 10 publishes the member's group list and type 11 publishes the group
                    // and then the whole response. Every other type, including 1, completes a
                    // pending call through ReqServerBack.
                    switch (response.getType()) {
                        case 10: //获得客户所在群组
                            try {
                                VWTProtocol.MyGroupList myGroupList = VWTProtocol.MyGroupList.parseFrom(msg.getFileData());
                                MyGroupObservable.getInstance().notifyObservers(myGroupList);
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 11:
                            try {
                                //处理群请求回复
                                VWTProtocol.MyGroup myGroup = VWTProtocol.MyGroup.parseFrom(msg.getFileData());
                                MyGroupObservable.getInstance().notifyObservers(myGroup); //传入Observer

                                MyGroupObservable.getInstance().notifyObservers(response);

                            } catch (InvalidProtocolBufferException e) {
                            }
                            break;
                        default:
                            //默认包括1
                            ReqServerBack.getInstance(appContext).setResponse(response);
                            break;
                    }
                } else if (act.equals(VWTProtocol.Packet.Head.MyGroup)) {
                    // Handled the same way as a MyGroup request: the parsed group goes to
                    // observers.
                    VWTProtocol.MyGroup myGroup = VWTProtocol.MyGroup.parseFrom(msg.getBody());
                    MyGroupObservable.getInstance().notifyObservers(myGroup);
                } else {
                    ctx.fireChannelRead(msg);
                }
                break;
            // Message types other than REQUEST and RESPONSE are ignored and not forwarded.
            default:
                break;
        }
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {

        // The cast requires an earlier handler to have decoded the frame into a Packet, and any
        // other object throws ClassCastException. If the body cannot be parsed, handling of that
        // packet stops and it is not forwarded.
        VWTProtocol.Packet msgs = (VWTProtocol.Packet) msg;
        try {
            handlePacket(ctx, msgs);
        } catch (InvalidProtocolBufferException e) {
        }
    }
}
