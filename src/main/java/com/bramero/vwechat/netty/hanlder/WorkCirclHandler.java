/*
 * Handles work-circle push packets: a new post raises a reminder, and a comment or reply is also
 * saved as unread. channelRead casts the message to a Packet and calls dispatchPacket. For each
 * WorkCircleAction request, dispatchPacket parses the body, branches on its type and then
 * acknowledges the request. Unread replies are kept per member in ACache under
 * "WORK_CIRCLE_MSG_NEW_" plus the member id, as a JSON array. notifyWorkCircleWarn sends its
 * reminders only when the target is the active member.
 */
package com.bramero.vwechat.netty.hanlder;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.google.protobuf.InvalidProtocolBufferException;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.model.WorkCircleReply;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.ChatUtil;
import com.bramero.vwechat.ui.im.workCircle.WorkCircleMsgInfoActivity;
import com.bramero.vwechat.work.beach.model.WorkRemindModel;
import com.rennodor.utils.StringUtils;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * [工作圈消息处理类]. <br/>
 * 
 *
 */
public class WorkCirclHandler extends ChannelInboundHandlerAdapter {

    Context context;

    ACache cache;

    public WorkCirclHandler(Context context) {
        this.context = context;
        cache = ACache.get(context);
    }

    /**
     * Reply types 1, 2 and 4 are added to the member's cached unread list; other types only raise
     * the reminder. A duplicate, as judged by WorkCircleReply.equals, returns early, so no
     * reminder is sent for it either.
     */
    public void saveWorkCircleReply(WorkCircleReply workCircleReply, String toMemberId) {
        int type = workCircleReply.getType();
        if (type == 1 || type == 2 || type == 4) {
            //评论、回复需要提醒
            ACache cache = ACache.get(context);
            // Holds the cached JSON array text, not a member id; an empty value starts a new list.
            String cacheMemberId = cache.getAsString("WORK_CIRCLE_MSG_NEW_" + toMemberId);
            List<WorkCircleReply> workCircleMsgList = new ArrayList<WorkCircleReply>();
            if (!StringUtils.isEmpty(cacheMemberId)) {
                workCircleMsgList = JSON.parseArray(cacheMemberId, WorkCircleReply.class);
                if (workCircleMsgList.contains(workCircleReply)) {
                    return;
                }
                workCircleMsgList.add(workCircleReply);
            } else {
                workCircleMsgList.add(workCircleReply);
            }
            // The whole list is rewritten, so the cache always holds the full unread set. For
            // example, cached [A] plus new B stores [A,B].
            cache.put("WORK_CIRCLE_MSG_NEW_" + toMemberId, JSON.toJSONString(workCircleMsgList));

            // 发送广播通知 工作圈中的消息列表
            Intent intentWorkMsgNew = new Intent(WorkCircleMsgInfoActivity.class.getName());
            // The list-screen refresh broadcast goes out only for the active member, even though
            // the cache is updated for any member.
            if (toMemberId.equals(LoginUtil.getMemberID(context))) {
                context.sendBroadcast(intentWorkMsgNew);
            }
        }
        notifyWorkCircleWarn(JSON.toJSONString(workCircleReply), toMemberId);
    }

    /**
     * messageType :请求类型，response：回复类型
     */
    public void dispatchPacket(ChannelHandlerContext ctx, VWTProtocol.Packet packet)
            throws InvalidProtocolBufferException {
        VWTProtocol.Packet.Head head = packet.getHead();
        switch (packet.getMessageType()) {
        case REQUEST:
            if (head.equals(VWTProtocol.Packet.Head.WorkCircleAction)) {
                VWTProtocol.WorkCircleAction workCircleAction = VWTProtocol.WorkCircleAction.parseFrom(packet.getBody());
                if (workCircleAction.getType() == 1) {//工作圈发布消息
                    // A new post carries no payload, so the reminder is sent with an empty string.
                    notifyWorkCircleWarn("", workCircleAction.getToRoleId());
                } else if (workCircleAction.getType() == 2) {//工作圈回复消息
                    saveWorkCircleReply(JSON.parseObject(workCircleAction.getContent(), WorkCircleReply.class), workCircleAction.getToRoleId());
                }
                // Every WorkCircleAction request is acknowledged after it is handled, including
                // types other than 1 and 2. If saving or parsing throws, the acknowledgement is
                // not sent.
                ChatUtil.getInstance(context).sendResponse(ctx, packet, workCircleAction.getRequestId());
            } else {
                // Other heads pass to the next handler.
                ctx.fireChannelRead(packet);
            }
            break;
        case RESPONSE:
            if (head.equals(VWTProtocol.Packet.Head.WorkCircleAction)) {

            } else {
                ctx.fireChannelRead(packet);
            }
            break;
        }
    }

    /**
     * 
     * [此方法描述的是：从服务器返回消息后 Handler 处理方法]. <br/>
     */

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object agr0) {
        VWTProtocol.Packet packet = (VWTProtocol.Packet) agr0;
        try {
            // If the body fails to parse, the packet is neither forwarded nor acknowledged.
            dispatchPacket(ctx, packet);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    /**
     * 
     * [弹出工作圈提醒]. <br/>
     * @param workCircle
     * @param toMemberID
     */
    public void notifyWorkCircleWarn(String workCircle, String toMemberID) {
        // The flag is set for any target member before the active-member check.
        WorkRemindModel.setRemindRead("1");
        if (toMemberID.equals(LoginUtil.getMemberID(context))) {
            Intent intent = new Intent("com.bramero.vwechat.workCircleWarn");
            intent.putExtra("WORK_TYPE", 1001);
            intent.putExtra("IS_SHOW", true);
            intent.putExtra("WORKCIRCLE", workCircle);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            Intent intentActionV1 = new Intent("com.bramero.vwechat.V1");
            intentActionV1.putExtra("type", 21);
            // hasRedDot is read after the flag is set above, so the V1 receiver gets the updated
            // state.
            intentActionV1.putExtra("isHasNew", WorkRemindModel.hasRedDot());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intentActionV1);
        }
    }

}
