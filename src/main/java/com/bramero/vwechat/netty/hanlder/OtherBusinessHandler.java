/*
 * Handles the server's business-push protocol packets on a Netty pipeline: for REQUEST packets
 * about announcements, missions, meetings, address-book changes and a typed business channel it
 * updates the local chat-list row, sends broadcasts, posts a notification and, for most kinds,
 * replies with a response carrying the request id. The shared chat-list rows are keyed by member
 * id plus a row kind ("5" announcements, "3" meetings, "2" missions, "8" department welcome); an
 * existing row is updated in place and a missing one is created. RESPONSE packets for the four
 * known heads are absorbed without action, and packets with any other head go to the next handler.
 * The Context and ACache are fixed at construction and shared by all handling methods.
 */
package com.bramero.vwechat.netty.hanlder;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.protobuf.InvalidProtocolBufferException;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.addressbook.presenter.UpdateTaskPresenter;
import com.bramero.vwechat.contact.db.GroupDataBase;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.model.BusinessModel;
import com.bramero.vwechat.netty.model.MeetingMsgAction;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.ChatManager;
import com.bramero.vwechat.netty.util.ChatUtil;
import com.bramero.vwechat.netty.util.IMUtil;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.service.UpLoadLogService;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.model.IMGroupUtil;
import com.bramero.vwechat.work.beach.model.WorkRemindModel;
import com.rennodor.utils.StringUtils;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

/**
 * 处理其他业务协议
 *
 * @see io.netty.channel.ChannelHandler
 */
public class OtherBusinessHandler extends ChannelInboundHandlerAdapter {
    /**
     * Disk-backed cache, written only by handleMeeting when it creates a new meeting row, under
     * Constant.MEETING_COUNT plus the member id.
     */
    ACache cache;
    Context context;

    public OtherBusinessHandler(Context context){
        this.context = context;
        cache = ACache.get(context);
    }

    /**
     * 处理通知
     * @param packet
     * @param memberID
     */
    private void handleAnnounce(VWTProtocol.AnnounceAction packet, String memberID){
        String sendDate = packet.getSendDate();
        String content = LoginUtil.getTranscoding(packet.getTitle());
        String lastContent = "";
        // List id for the announcement row, used only when no row of kind "5" exists yet for this
        // member.
        String lastId = "-1004"+memberID;
        MessageManager manager = MessageManager.getInstance(context.getApplicationContext());
        ChatListInfo info = manager.isExistInfo("5",memberID);
        // Only types 1 (new) and 2 (updated) produce text; any other type leaves lastContent
        // empty, so the row and notification carry an empty message.
        if(packet.getType() == 1){
            lastContent = "新公告："+content;
        }else if(packet.getType() == 2){
            lastContent = "更新公告："+content;
        }
        // An existing row keeps its id and names; only the last-message fields change, and the
        // deleted flag is set back to "false".
        if(info!=null){
            info.setLastContent(lastContent);
            info.setLastSenderId("");
            info.setLastSenderName("");
            info.setLoginNum(memberID);
            info.setLastTime(sendDate);
            info.setIsDel("false");
            manager.updateLastListInfos(info);
        }else{
            ChatListInfo listInfo = new ChatListInfo();
            listInfo.setListID(lastId);
            listInfo.setSenderId("我的公告");
            listInfo.setSenderName("我的公告");
            listInfo.setLoginNum(memberID);
            listInfo.setType("1");
            listInfo.setReserve1("");
            listInfo.setLoginNum(memberID);
            listInfo.setIsDel("false");
            listInfo.setReserve2("我的公告");
            listInfo.setReserve3("我的公告");
            listInfo.setIsType("5");
            listInfo.setIsRead("0");
            listInfo.setLastContent(lastContent);
            listInfo.setLastSenderId("");
            listInfo.setLastSenderName("");
            listInfo.setLastTime(sendDate);
            manager.saveListInfos(listInfo);
        }
        // Kind 5 maps to remind key "2" inside refreshWorkRemind; the notification title is the
        // fixed announcement label.
        refreshWorkRemind(context,5,memberID);
        notifyUser("我的公告", lastContent, memberID);

    }

    private void handleMeeting(VWTProtocol.ImMeetingAction meetingAction, String memberID){
        String sendDate = meetingAction.getSendDate();
        String title = meetingAction.getTitle();
        String from = meetingAction.getFromUsername();
        String users = meetingAction.getUsers();
        long meetingID = meetingAction.getMsgId();
        // String form of the message id, used as the meetingId extra in the NEW_MEETING_BROADCAST
        // intents below.
        String meetingId = meetingID+"";
        String lastContent = "";
        String lastMeetingLoginNum = "-1002"+memberID;
        // Types 2, 4 and 7 also broadcast NEW_MEETING_BROADCAST with type 3, 2 and 1 respectively.
        // The text is later prefixed with the sender name: from "A", type 1, title "Q3" gives
        // "A:'Q3'会议被创建！". Type 6 has no colon, giving "A已在'Q3'会议签到！". Unknown types leave only the
        // sender name.
        if(meetingAction.getType() == 0x1){
            lastContent = ":'"+title+"'会议被创建！";
        }else if(meetingAction.getType() == 0x2){
            lastContent = ":'"+title+"'会议已调整，请查询！";
            Intent intent = new Intent("NEW_MEETING_BROADCAST");
            intent.putExtra("type",3);//3--修改了会议
            intent.putExtra("meetingId",meetingId);
            context.sendBroadcast(intent);
        }else if(meetingAction.getType() == 0x3){
            lastContent = ":您已加入'"+title+"'会议！";
        }else if(meetingAction.getType() == 0x4){
            lastContent = ":您已被移除出'"+title+"'会议！";
            Intent intent = new Intent("NEW_MEETING_BROADCAST");
            intent.putExtra("type",2);//2--被移除会议
            intent.putExtra("meetingId",meetingId);
            context.sendBroadcast(intent);
        }else if(meetingAction.getType() == 0x5){
            lastContent = ":'"+title+"'会议即将开始请签到！";
        }else if(meetingAction.getType() == 0x6){
            lastContent = "已在'"+title+"'会议签到！";
        }else if(meetingAction.getType() == 0x7){
            lastContent = ":'"+title+"'会议已被取消！";
            Intent intent = new Intent("NEW_MEETING_BROADCAST");
            intent.putExtra("type",1);//1--取消了会议
            intent.putExtra("meetingId",meetingId);
            context.sendBroadcast(intent);
        }else if(meetingAction.getType() == 0x8){
            // Type 8 carries a JSON body that is handed to handleMeetingMsg, and the early return
            // skips the chat-list update, red-dot refresh and notification.
            MeetingMsgAction action = JSON.parseObject(meetingAction.getContent(),MeetingMsgAction.class);
            handleMeetingMsg(action,memberID);
            return;
        }
        MessageManager manager = MessageManager.getInstance(context.getApplicationContext());
        // Looks up this member's meeting row (kind "3"). Only a newly created row records the
        // users string in reserve1.
        ChatListInfo info = manager.isExistInfo("3",memberID);
        if(info!=null){
            info.setLastContent(from+lastContent);
            info.setLastSenderId(from);
            info.setLastSenderName(from);
            info.setLastTime(sendDate);
            info.setLoginNum(memberID);
            info.setIsDel("false");
            manager.updateLastListInfos(info);
        }else{
            ChatListInfo listInfo = new ChatListInfo();
            listInfo.setListID(lastMeetingLoginNum);
            listInfo.setSenderId("我的会议");
            listInfo.setSenderName("我的会议");
            listInfo.setLoginNum(memberID);
            listInfo.setType("1");
            listInfo.setReserve1(users);
            listInfo.setLoginNum(memberID);
            listInfo.setIsDel("false");
            listInfo.setReserve2("我的会议");
            listInfo.setReserve3("我的会议");
            listInfo.setIsType("3");
            listInfo.setIsRead("0");
            listInfo.setLastContent(from+lastContent);
            listInfo.setLastSenderId(from);
            listInfo.setLastSenderName(from);
            listInfo.setLastTime(sendDate);
            manager.saveListInfos(listInfo);
            // The cache entry is written only on first creation, so later meeting messages for the
            // same member do not overwrite it.
            cache.put(Constant.MEETING_COUNT+memberID, from+lastContent);
        }
        refreshWorkRemind(context, 3,memberID);//刷新工作圈tab红点数量
        notifyNewInfo("新的任务消息",memberID);
    }

    public void handleMeetingMsg(MeetingMsgAction msgAction, String roleId) {

    }

    /**
     * 部门欢迎
     * @param model
     */
    private void handleDeptWelcome(BusinessModel model){
        // Welcome rows are keyed by the model's role id with kind "8". Unlike the other rows,
        // sender id and name come from the department, not from a fixed label.
        MessageManager manager = MessageManager.getInstance(context.getApplicationContext());
        ChatListInfo info = manager.isExistInfo("8",model.getRoleId());
        if(info!=null){
            info.setLastContent("欢迎加入本部门");
            info.setLastSenderId(model.getDeptId());
            info.setLastSenderName(model.getDeptName());
            info.setLoginNum(model.getRoleId());
            info.setLastTime(model.getServerTime());
            info.setIsDel("false");
            manager.updateLastListInfos(info);
        }else{
            ChatListInfo listInfo = new ChatListInfo();
            // New welcome rows get list id "-1005" plus the role id.
            listInfo.setListID("-1005"+model.getRoleId());
            listInfo.setSenderId(model.getDeptId());
            listInfo.setSenderName(model.getDeptName());
            listInfo.setLoginNum(model.getRoleId());
            listInfo.setType("1");
            listInfo.setReserve1("");
            listInfo.setLoginNum(model.getRoleId());
            listInfo.setIsDel("false");
            listInfo.setReserve2(model.getDeptName());
            listInfo.setReserve3(model.getDeptName());
            listInfo.setIsType("8");
            listInfo.setIsRead("0");
            listInfo.setLastContent("欢迎加入本部门");
            listInfo.setLastSenderId(model.getDeptId());
            listInfo.setLastSenderName(model.getDeptName());
            listInfo.setLastTime(model.getServerTime());
            manager.saveListInfos(listInfo);
        }
        // Kind 8 has no remind key in refreshWorkRemind, so only the refresh broadcasts are sent.
        refreshWorkRemind(context, 8,model.getRoleId());//刷新工作圈tab红点数量
        notifyUser(model.getDeptName(),"欢迎加入本部门", model.getRoleId());
    }

    /**
     * 处理任务
     * @param packet
     * @param memberID
     */
    private void handleMission(VWTProtocol.ImMissionAction packet, String memberID){
        String sendDate = packet.getSendDate();
        String from = packet.getFromUsername();
        String lastContent = "";
        String lastTaskLoginNum = "-1001"+memberID;
        // Type 1 means published and 2 means modified; every other value, including 0, is shown as
        // cancelled.
        if(packet.getType()==0x1){
            lastContent = ":发布新的任务";
        }else if(packet.getType()==0x2){
            lastContent = ":修改了任务信息";
        }else{
            lastContent = ":取消了任务信息";
        }
        MessageManager manager = MessageManager.getInstance(context.getApplicationContext());
        // Looks up the member's mission row (kind "2"). A new row stores the sender in reserve1.
        ChatListInfo info = manager.isExistInfo("2",memberID);

        if(info!=null){
            info.setLastContent(from+lastContent);
            info.setLastSenderId(from);
            info.setLastSenderName(from);
            info.setLastTime(sendDate);
            info.setIsDel("false");
            info.setLoginNum(memberID);
            manager.updateLastListInfos(info);
        }else{
            ChatListInfo listInfo = new ChatListInfo();
            listInfo.setListID(lastTaskLoginNum);
            listInfo.setSenderId("我的任务");
            listInfo.setSenderName("我的任务");
            listInfo.setLoginNum(memberID);
            listInfo.setType("1");
            listInfo.setReserve1(from);
            listInfo.setIsDel("false");
            listInfo.setLoginNum(memberID);
            listInfo.setReserve2("我的任务");
            listInfo.setReserve3("我的任务");
            listInfo.setIsType("2");
            listInfo.setIsRead("0");
            listInfo.setLastContent(from+lastContent);
            listInfo.setLastSenderId(from);
            listInfo.setLastSenderName(from);
            listInfo.setLastTime(sendDate);
            manager.saveListInfos(listInfo);
        }
        refreshWorkRemind(context,2,memberID);//刷新工作圈tab红点数量
        notifyNewInfo("新的任务消息",memberID);
    }

    private void handleDealResult(VWTProtocol.BuinessPushAction action) {
        // With empty content the method returns before the try, so none of the refresh broadcasts
        // in the finally block are sent.
        if(action.getContent()==null||action.getContent().equals(""))return;
        // Missing keys fall back to 0 for source and "" for the strings, so a body without
        // respondentId sends the system message with an empty target.
        JSONObject json = JSON.parseObject(action.getContent());
        int source = 0;
        if(json.containsKey("source")) {
            source = json.getIntValue("source");
        }
        String respondentId = "";//源对象ID
        if(json.containsKey("respondentId")) {
            respondentId = json.getString("respondentId");
        }
        String dealRemark = "";//处理的内容
        if(json.containsKey("dealRemark")) {
            dealRemark = json.getString("dealRemark");
        }
        String dealDate = "";//处理的时间
        if(json.containsKey("dealDate")) {
            dealDate = json.getString("dealDate");
        }
        try {
            // Source 1 turns the id into a one-to-one session key and source 3 into an encoded
            // group id. Any other source passes the raw id through.
            switch (source){
                case 1:
                    respondentId = IMUtil.toSessionKey(respondentId);
                    break;
                case 3:
                    respondentId = IMGroupUtil.encodeGroupId(respondentId);
                    break;
            }
            ChatManager cm = new ChatManager(context);
            cm.sendSystemMessage(respondentId, action.getRequestId(),dealDate,action.getToRoleId(),dealRemark);
            // The return inside try still runs the finally block, so the V2 and V3 refresh
            // broadcasts go out after both success and failure.
            return;
        } catch (Exception e) {
            // 失败时同样通知界面刷新
        }finally {
            Intent intent = new Intent("com.bramero.vwechat.V2");
            intent.putExtra("type", 3);
            context.sendBroadcast(intent);
            intent = new Intent("com.bramero.vwechat.V3");
            intent.putExtra("TASKID", "");
            intent.putExtra("type",3);
            context.sendBroadcast(intent);
        }
    }
    private void handleDeleteInfo(VWTProtocol.BuinessPushAction action) {
        // Empty content returns before any broadcast, and so does an empty deleteValue below.
        if(action.getContent()==null||action.getContent().equals(""))return;
        JSONObject json = JSON.parseObject(action.getContent());
        int type = 0;
        if(json.containsKey("deleteType")) {
            type = json.getIntValue("deleteType");
        }

        String deleteValue = "";
        if(json.containsKey("deleteValue")) {
            deleteValue = json.getString("deleteValue");
        }
        if(StringUtils.isEmpty(deleteValue)) return;
        MessageManager manager = MessageManager.getInstance();
        try {
            // deleteType 2 removes a chat-list entry by the raw value. deleteType 3 removes the
            // group record, then its chat-list entry under the encoded group id. Other types
            // delete nothing but still trigger the V2 broadcast.
            switch (type) {
                case 2:
                    manager.deleteInfoByList(deleteValue, action.getToRoleId());
                    break;
                case 3:
                    GroupDataBase.deleteGroupById(deleteValue,action.getToRoleId());
                    manager.deleteInfoByList(IMGroupUtil.encodeGroupId(deleteValue), action.getToRoleId());
                    break;
            }
        }catch (Exception e) {
            // 删除失败时仍通知界面刷新
        }finally {
            Intent intent = new Intent("com.bramero.vwechat.V2");
            intent.putExtra("type", 3);
            context.sendBroadcast(intent);
        }
    }

    private static void notifyNewInfo(String msg,String roleId){
        try {
            // The ClassNotFoundException declared by showNotification is only printed, so a failed
            // notification never interrupts packet handling.
            showNotification(R.drawable.icon_v, "收到新的信息", msg,roleId);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as notifyNewInfo, but the caller chooses the title and body instead of the fixed title.
     */
    private static void notifyUser(String title, String text, String roleId) {
        try {
            showNotification(R.drawable.icon_v,
                    title, text,roleId);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void showNotification(int iconSrc, String title,
                                        String text,String roleID) throws ClassNotFoundException {
        // Posts the notification through the shared NotifyMessageHandler instance, tagged with the
        // role id it belongs to.
        NotifyMessageHandler notifyMessageHandler = NotifyMessageHandler.getInstance();
        notifyMessageHandler.postSimpleNotification(iconSrc, title, text,roleID);
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg){
        // The cast assumes an earlier decoder emits VWTProtocol.Packet; any other message type
        // throws ClassCastException here.
        VWTProtocol.Packet packet = (VWTProtocol.Packet) msg;
        try {
            // A body that fails to parse is only printed. That packet is neither answered nor
            // passed on to later handlers.
            dispatchPacket(ctx, packet);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    public void dispatchPacket(ChannelHandlerContext ctx, VWTProtocol.Packet packet) throws InvalidProtocolBufferException {

        VWTProtocol.Packet.Head head = packet.getHead();

        // Message types other than RESPONSE and REQUEST fall to the empty default and are dropped.
        switch (packet.getMessageType()) {
            case RESPONSE:
                // 服务器发送来Response
                if (head.equals(VWTProtocol.Packet.Head.AnnounceAction)) {// 公告响应

                } else if (head.equals(VWTProtocol.Packet.Head.ImMissionAction)) {// 任务响应

                } else if (head.equals(VWTProtocol.Packet.Head.ImMeetingAction)) {// 会议响应

                } else if (head.equals(VWTProtocol.Packet.Head.BuinessPushAction)) {// 推送信息响应

                } else {// 以后的Response投递给框架内部
                    // Responses for other heads continue down the pipeline for later handlers to
                    // match against their requests.
                    ctx.fireChannelRead(packet);
                }
                break;
            case REQUEST:
                // 服务器发送来Request 先判断是否是通知、任务、会议的Request 回复Response
                if (head.equals(VWTProtocol.Packet.Head.AnnounceAction)) {// 发布了公告
                    // Local handling runs before the reply, so an exception thrown while handling
                    // propagates and leaves the request unanswered.
                    VWTProtocol.AnnounceAction callResultAction = VWTProtocol.AnnounceAction.parseFrom(packet
                            .getBody());
                    String id = callResultAction.getToRoleId();
                    handleAnnounce(callResultAction, id);
                    ChatUtil.getInstance(context).sendResponse(ctx, packet,
                            callResultAction.getRequestId());
                } else if (head.equals(VWTProtocol.Packet.Head.ImMissionAction)) {// 发布了任务信息
                    VWTProtocol.ImMissionAction packetAction = VWTProtocol.ImMissionAction.parseFrom(packet.getBody());
                    String id = packetAction.getToRoleId();
                    handleMission(packetAction,id);
                    //发送成功
                    ChatUtil.getInstance(context).sendResponse(ctx, packet,
                            packetAction.getRequestId());
                } else if (head.equals(VWTProtocol.Packet.Head.ImMeetingAction)) {// 发布了会议信息
                    VWTProtocol.ImMeetingAction meetingAction = VWTProtocol.ImMeetingAction.parseFrom(packet.getBody());
                    String id = meetingAction.getToRoleId();
                    handleMeeting(meetingAction, id);
                    //发送成功
                    ChatUtil.getInstance(context).sendResponse(ctx, packet,
                            meetingAction.getRequestId());
                }else if (head.equals(VWTProtocol.Packet.Head.AddressUpdateAction)) {// 通讯录更新
                    // Starts an address-book check and writes a log line. No response is sent for
                    // this head.
                    UpdateTaskPresenter.getInstance().startCheck(null, 1);
                    LogFileUtil.getInstance().writeAddressLog("address request-member_change");
                }else if (head.equals(VWTProtocol.Packet.Head.BuinessPushAction)) {//专用通道
                    VWTProtocol.BuinessPushAction action = VWTProtocol.BuinessPushAction.parseFrom(packet.getBody());
                    // The business channel is split by action type. Types not listed below are
                    // neither handled nor answered.
                    int type2 = action.getType();
                    switch(type2) {
                        case 1:
                            // Content is JSON mapped onto BusinessModel, which provides role id,
                            // department id and name, and server time.
                            handleDeptWelcome(JSON.parseObject(action.getContent(), BusinessModel.class));
                            //发送成功
                            ChatUtil.getInstance(context).sendResponse(ctx, packet,
                                    action.getRequestId());
                            break;
                        case 2:
                            //发送成功
                            ChatUtil.getInstance(context).sendResponse(ctx, packet,
                                    action.getRequestId());
                            // The raw content is Base64-encoded without line breaks and sent as a
                            // byte array extra in an in-process broadcast with type 1006.
                            Intent intent = new Intent("com.bramero.vwechat.V1");
                            intent.putExtra("type", 1006);
                            intent.putExtra("content", Base64.encode(action.getContent().getBytes(), Base64.NO_WRAP));
                            intent.putExtra("toUserID", action.getToRoleId());
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            notifyUser("收到新的信息", "您有新的会议决策信息，请查看", action.getToRoleId());
                            break;
                        case 3:
                            //发送成功
                            ChatUtil.getInstance(context).sendResponse(ctx, packet,
                                    action.getRequestId());
                            //退出登录
                            LoginUtil.logout("no");
                            LogFileUtil.getInstance().writeDefaultLog("logout by OtherBusinessHandler");
                            // CLEAR_TASK with NEW_TASK starts the login screen as a fresh task,
                            // since the handler has no Activity context. The message built below
                            // is shown there.
                            Intent intent1 = new Intent(context, LoginActivity.class);
                            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                            String msg = "您已成功认证，成为"+ VWeChatApplication.getApplication().getString(R.string.app_name) +"正式企业用户，重新登录后可使用更多功能。";
                            intent1.putExtra("isTiShi", msg);
                            context.startActivity(intent1);
                            android.os.Process.killProcess(android.os.Process.myPid());
                            break;
                        case 4://通讯录更新
                            //部门变更、新增
                            UpdateTaskPresenter.getInstance().startCheck(null, 1);
                            LogFileUtil.getInstance().writeAddressLog("address request-new_identity");
                            break;
                        case 5:
                            //安全收回，我们需要跳转登录界面，然后清数据
                            if (StringUtils.isNotEmpty(action.getToRoleId()) && action.getToRoleId().equals(LoginUtil.getMemberID())) {
                                String msgValue = "您的权限已被收回,请联系管理员";
                                LoginUtil.logout(msgValue, "true");
                            }
                            break;
                        case 10:
                            // Broadcasts the raw content in-process with type 3000, then
                            // acknowledges the request.
                            Intent intentRefresh = new Intent("com.bramero.vwechat.V1");
                            intentRefresh.putExtra("type", 3000);
                            intentRefresh.putExtra("content", action.getContent());
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intentRefresh);
                            //发送成功
                            ChatUtil.getInstance(context).sendResponse(ctx, packet, action.getRequestId());
                            break;
                        case 97:
                            // handleDealResult may return early on empty content, but the response
                            // below is still sent.
                            handleDealResult(action);
                            //发送成功
                            ChatUtil.getInstance(context).sendResponse(ctx, packet,
                                    action.getRequestId());
                            break;
                        case 98:
                            // handleDeleteInfo may return early, and the response below is still
                            // sent either way.
                            handleDeleteInfo(action);
                            //发送成功
                            ChatUtil.getInstance(context).sendResponse(ctx, packet,
                                    action.getRequestId());
                            break;
                        case 99:
                            //开启上传日志服务
                            Intent serviceIntent = new Intent(context, UpLoadLogService.class);
                            serviceIntent.putExtra("command", "vip");
                            String requestId = action.getRequestId();
                            serviceIntent.putExtra("requestId", requestId);
                            // From API 26, a service started while the app may be in the
                            // background must use startForegroundService.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                context.startForegroundService(serviceIntent);
                            } else {
                                context.startService(serviceIntent);
                            }
                            break;
                    }
                }else {
                    // REQUEST packets with unrecognised heads are passed to the next handler.
                    ctx.fireChannelRead(packet);
                }
                break;
            default:
        }
    }
    /**
     * 刷新工作圈红点数目
     *
     * @param workType 工作圈类型
     */
    void refreshWorkRemind(Context context, int workType, String roleID) {
        // Maps the work type to a remind key: 2 becomes "3", 3 becomes "5", and 5 becomes "2".
        // Other types mark nothing. roleID must be non-null because equals is called on it.
        Intent intent = new Intent("com.bramero.vwechat.workCircleWarn");
        if(workType==2){//任务
            WorkRemindModel.setRemindRead("3");
        }else if(workType==3){//会议
            WorkRemindModel.setRemindRead("5");
        }else if(workType==5){//公告
            WorkRemindModel.setRemindRead("2");
        }
        // Broadcasts go out only when the message targets the member currently logged in. Messages
        // for another stored role update only the database and remind state.
        if(roleID.equals(LoginUtil.getMemberID(this.context))) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
        if(roleID.equals(LoginUtil.getMemberID(this.context))) {
            // Global broadcasts use the field context, while in-process ones use the parameter.
            // Every caller passes the same field, so both reach the same app.
            intent = new Intent("com.bramero.vwechat.V2");
            intent.putExtra("type", 1);
            this.context.sendBroadcast(intent);
            intent = new Intent("com.bramero.vwechat.V3");
            intent.putExtra("type", 5);
            this.context.sendBroadcast(intent);
            intent = new Intent("com.bramero.vwechat.V1");
            intent.putExtra("type", 21);
            // hasRedDot is read after setRemindRead above, so the flag reflects the key just
            // marked.
            intent.putExtra("isHasNew", WorkRemindModel.hasRedDot());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
}
