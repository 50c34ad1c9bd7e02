/*
 * Receives service-account push packets from the server, stores them in the local message database
 * and tells the interface about them. channelRead casts each inbound object to a Packet and hands
 * it to dispatchPacket. For a ServicePushAction request, dispatchPacket decodes the protobuf body
 * and, when its type is 1, parses the JSON content into a ServicePush. It then passes the push to
 * saveServicePush and acknowledges it, but only if the target role id belongs to a logged-in
 * account. saveServicePush creates the conversation row when it is missing, builds and saves a
 * ChatEntity, then updates the row, sends refresh broadcasts and posts a notification. Packets
 * with other heads go on to the next handler.
 */
package com.bramero.vwechat.netty.hanlder;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.google.protobuf.InvalidProtocolBufferException;
import com.bramero.vwechat.LoginActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.model.ServicePush;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.ChatUtil;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.service.IMService;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.model.IMServiceNoUtil;
import com.bramero.vwechat.ui.im.serverno.ServiceNoIMActivity;
import com.bramero.vwechat.work.beach.model.WorkBeachModelImpl;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

/**
 * 
 * [服务号（信息推送）处理类]. <br/>
 * 
 *
 */
public class ServiceNoHandler extends ChannelInboundHandlerAdapter {

    /**
     * Application context used for database access, broadcasts and notifications.
     */
    Context context;

    ACache cache;

    public ServiceNoHandler(Context context) {
        this.context = context;
        cache = ACache.get(context);
    }

    /**
     * The caller passes the push text as title, and it becomes the notification body;
     * applicationNumber receives the member id.
     */
    private static void notifyNewServiceNotice(String title, String applicationNumber) {
        showNotification(R.drawable.icon_v, "收到新的服务号消息", title, LoginActivity.class, applicationNumber);
    }

    /**
     * 
     * [新闻推送通知]. <br/>
     * @param title
     * @param applicationNumber
     */
    private void notifySurfNews(String title, String applicationNumber) {
        showNotification(R.drawable.icon_v, "冲浪新闻", title, LoginActivity.class, applicationNumber);
    }

    /**
     * Hands icon, title, content and applicationNumber to the NotifyMessageHandler singleton,
     * which posts the notification.
     */
    public static void showNotification(int iconId, String title, String content, Class gotoClass,
            String applicationNumber) {
        NotifyMessageHandler.getInstance().postSimpleNotification(iconId, title, content, applicationNumber);
    }

    /**
     * Returns the conversation list id, which is the encoded service id. Returns "" without
     * touching the database when body is not a ServicePush (null included) or the service type is
     * "4".
     */
    String saveServicePush(Object body, String memberId, long messageTime) {
        String listId = "";
        if (body instanceof ServicePush) {
            ServicePush push = (ServicePush) body;
            String uuid = push.getMsgUUID();
            // Surf-news pushes keep the time passed in; every other sender uses the push's
            // createTime. For example, with messageTime 1000 and createTime 900 from another
            // service, msgTime becomes "900".
            String msgTime = messageTime + "";
            String senderName = push.getServiceName();
            if (!"冲浪新闻".equals(senderName)) {
                msgTime = push.getCreateTime() + "";
            }
            // Encoding the service id gives each service account one conversation per member,
            // which is looked up by this id and memberId.
            listId = IMServiceNoUtil.encode(push.getServiceId());
            String content = push.getContent();
            MessageManager dbManager = MessageManager.getInstance(context.getApplicationContext());
            ChatListInfo listInfo = dbManager.getListInfoByListId(listId, memberId);
            LogFileUtil.getInstance().writeSnLog("服务号ID:" + push.getServiceId() + " msgID:" + push.getMsgUUID()
                    + "  本地是否存在:" + ((listInfo == null) ? "不存在" : "存在"));
            // Type "4" pushes are logged above and then dropped before any row is written.
            if ("4".equals(push.getServiceType())) {
                return "";
            }
            // On a service's first message a list row is created with empty last content; it is
            // filled in after the detail row saves successfully.
            if (listInfo == null) {
                listInfo = new ChatListInfo();
                listInfo.setListID(listId);
                listInfo.setSenderId("system");
                try {
                    // Any exception from the custom-manager lookup is caught, so the row keeps the
                    // "system" sender id.
                    if (listId.equals(WorkBeachModelImpl.getCustomManager().getId())) {
                        listInfo.setSenderId("customer"); //客户经理相关
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                listInfo.setSenderName(push.getServiceName());
                listInfo.setLoginNum(memberId);
                listInfo.setType("1");
                listInfo.setReserve1(push.getLogoAddr());
                listInfo.setIsDel("false");
                listInfo.setReserve3(push.getServiceType());
                listInfo.setIsType("6");
                listInfo.setIsRead("0");
                listInfo.setLastContent("");
                listInfo.setLastSenderId(listId);
                listInfo.setLastSenderName(push.getServiceName());
                listInfo.setLastTime(System.currentTimeMillis() + "");
                dbManager.saveListInfos(listInfo);
            }
            ChatEntity entity = new ChatEntity();
            entity.setChatTime(msgTime);
            entity.setContent(content);
            entity.setLoginNum(memberId);
            entity.setNameId(memberId);
            entity.setState("false");
            entity.setListId(listId);
            entity.setTvInfoDes(push.getMainTitle());
            entity.setTvInfoTime("" + push.getCreateTime());
            entity.setReserve1("200");
            entity.setReserve2("6");
            entity.setUuid(uuid);
            entity.setName(senderName);
            entity.setIsComeMsg("true");

            String intentContent;
            // For news the main title replaces content, so both the list preview and the
            // notification text show the title instead of the raw body.
            if (push.getMsgType().equals("news")) {
                entity.setReserve3("10");
                content = push.getMainTitle();
                intentContent = content;
            } else {
                intentContent = push.getContent();
                if (push.getMsgType().equals("text")) {//文本
                    entity.setShowImage("");
                    entity.setReserve3("1");

                    // Only the first marker found is used, and the same marker is appended as a
                    // link target; text without a marker keeps its original content.
                    if (intentContent.contains("IPSWDH_1")) {
                        entity.setContent(intentContent + "，<a href='IPSWDH_1'>立即拨打</a>");
                    } else if (intentContent.contains("IPSWDH_2")) {
                        entity.setContent(intentContent + "，<a href='IPSWDH_2'>立即开通</a>");
                    } else if (intentContent.contains("IPSWDH_3")) {
                        entity.setContent(intentContent + "，<a href='IPSWDH_3'>立即体验</a>");
                    }

                } else if (push.getMsgType().equals("json")) { //json
                    entity.setShowImage("json");
                    entity.setReserve3("1");
                } else if (push.getMsgType().equals("2")) { //图片
                    entity.setContent("temp");
                    entity.setAudioInfo("");
                    entity.setShowImage(content);
                    entity.setReserve3("2");
                    entity.setReserve1("sending");
                } else if (push.getMsgType().equals("3")) {//语音
                    // Voice content must hold at least two '#'-separated parts: part 0 becomes the
                    // content and part 1 the image. With fewer parts split throws before the try
                    // block, so nothing is saved.
                    entity.setContent(content.split("#")[0]);
                    entity.setShowImage(content.split("#")[1]);
                    entity.setAudioInfo("");
                    entity.setReserve3("3");
                    entity.setReserve1("sending");
                } else if (push.getMsgType().equals("4")) {
                    entity.setShowImage("");
                    entity.setAudioInfo("");// 语言播放信息
                    entity.setReserve3("4");
                } else if (push.getMsgType().equals("5")) {//提醒
                    entity.setContent("temp");
                    entity.setShowImage(content);
                    entity.setAudioInfo("");// 语言播放信息
                    // Reminder content needs at least three '#'-separated parts; part 2 becomes
                    // the description shown.
                    entity.setTvInfoDes(content.split("#")[2]);
                    entity.setReserve3("5");
                    entity.setReserve1("sending");
                } else if (push.getMsgType().equals("6")) {//文件消息

                    //entity传输和展示的是DES\TITLE\IMGURL字段
                    String DES = content.split("#")[0];//内容
                    // File content is split as DES#TITLE#cover, so it needs at least three parts.
                    String TITLE = content.split("#")[1];//标题
                    String imgAddr = content.split("#")[2];//封面

                    entity.setContent(DES);
                    entity.setTvInfoDes(TITLE);
                    entity.setShowImage(imgAddr);
                    entity.setAudioInfo("");// 语言播放信息

                    entity.setReserve3("6");
                }
            }

            // Only a positive id from saveDetailInfos updates the list row and triggers
            // notifications. An exception from any step in the try is logged and ends the method.
            int saveTalk;
            try {
                saveTalk = dbManager.saveDetailInfos(entity);
                if (saveTalk > 0) {
                    LogFileUtil.getInstance().writeSnLog("服务号入库talkId:" + saveTalk);
                    // 更改聊天列表显示内容 
                    listInfo.setIsDel("false");
                    // The list preview takes msgTime and the possibly replaced content, so a news
                    // item shows its title.
                    listInfo.setLastTime(msgTime);
                    listInfo.setLastContent(content);
                    dbManager.updateLastListInfos(listInfo);

                    // The unread count is read after the insert, so the V1 badge number includes
                    // this message.
                    int unReadCount = IMService.getUnreadCount(memberId, context);
                    // UI updates and notifications happen only for the account currently active in
                    // the app; pushes for other logged-in accounts are stored silently.
                    if (memberId.equals(LoginUtil.getMemberID(context))) {
                        Intent intent = new Intent(ServiceNoIMActivity.class.getName());
                        intent.putExtra("type", 3);
                        context.sendBroadcast(intent);
                        intent = new Intent("com.bramero.vwechat.V2");
                        intent.putExtra("type", 3);
                        context.sendBroadcast(intent);

                        Intent intentV1 = new Intent("com.bramero.vwechat.V1");
                        intentV1.putExtra("type", 1);
                        //发送此广播 V1 通知更新 更新msg提示数字
                        intentV1.putExtra("nums", unReadCount);
                        // The V1 badge update goes through LocalBroadcastManager, while the
                        // ServiceNoIMActivity and V2 intents are sent as global broadcasts.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intentV1);
                        //发送刷新消息广播
                        intent = new Intent("com.bramero.vwechat.V2");
                        intent.putExtra("type", 18);
                        context.sendBroadcast(intent);

                        // Surf-news pushes get their own notification title; every other service
                        // uses the generic one.
                        if ("冲浪新闻".equals(senderName)) {
                            notifySurfNews(intentContent, memberId);
                        } else {
                            notifyNewServiceNotice(intentContent, memberId);
                        }
                    }
                }
            } catch (Exception e) {
                LogFileUtil.getInstance().writeSnLog("服务号异常:" + e.getMessage());
            }

        }
        return listId;
    }

    /**
     * 
     * [此方法描述的是：从服务器返回消息后 Handler 处理方法]. <br/>
     */

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object agr0) {
        // Assumes an earlier pipeline stage already decoded the bytes into a Packet.
        VWTProtocol.Packet packet = (VWTProtocol.Packet) agr0;
        try {
            // If the protobuf body fails to parse, the packet is neither forwarded nor
            // acknowledged.
            dispatchPacket(ctx, packet);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    /**
     * messageType :请求类型，response：回复类型
     */
    public void dispatchPacket(ChannelHandlerContext ctx, VWTProtocol.Packet packet)
            throws InvalidProtocolBufferException {
        VWTProtocol.Packet.Head head = packet.getHead();
        switch (packet.getMessageType()) {
        case REQUEST:
            if (head.equals(VWTProtocol.Packet.Head.ServicePushAction)) {
                VWTProtocol.ServicePushAction servicePushAction = VWTProtocol.ServicePushAction.parseFrom(packet.getBody());
                // When the type is not 1, body stays null, so saveServicePush stores nothing, yet
                // the push is still acknowledged.
                Object body = null;
                if (servicePushAction.getType() == 1) {
                    body = JSON.parseObject(servicePushAction.getContent(), ServicePush.class);
                }
                long servicePushTime = servicePushAction.getServerTime();
                // A server time of 0 falls back to the local clock.
                if (servicePushTime == 0) {
                    servicePushTime = System.currentTimeMillis();
                }
                // Pushes for accounts not logged in on this device are dropped with no save and no
                // acknowledgement.
                if (LoginUtil.getAllMemberID() != null
                        && LoginUtil.getAllMemberID().contains(servicePushAction.getToRoleId())) {
                    saveServicePush(body, servicePushAction.getToRoleId(), servicePushTime);
                    ChatUtil.getInstance(context).sendResponse(ctx, packet, servicePushAction.getRequestId());
                }
            } else {
                // Other heads go to the next handler in the pipeline.
                ctx.fireChannelRead(packet);
            }
            break;
        case RESPONSE:
            // Responses with this head are consumed here and not forwarded.
            if (head.equals(VWTProtocol.Packet.Head.ServicePushAction)) {

            } else {
                ctx.fireChannelRead(packet);
            }
            break;
        }
    }
}
