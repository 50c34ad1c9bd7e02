/*
 * Keeps the connection alive by acting on Netty idle-state events while passing every inbound
 * message on unchanged. On an all-idle event it logs the heartbeat, and for users that LoginUtil
 * reports as worked it also sends a heartbeat through ChatUtil and launches ReConnectService. It
 * then always sends a HEARTBEAT request with a fresh UUID through ChatConnection.
 */
package com.bramero.vwechat.netty.hanlder;

import android.content.Intent;
import android.util.Log;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.connection.ChatConnection;
import com.bramero.vwechat.netty.service.ReConnectService;
import com.bramero.vwechat.netty.util.ChatUtil;
import com.bramero.vwechat.netty.util.LogFileUtil;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

import java.util.UUID;

/**
 * @Desc 心跳消息Handler,用来处理空闲连接并触发心跳消息
 */
public class HeartBeatHandler extends ChannelInboundHandlerAdapter {


    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        // Reads are only forwarded; this handler acts on user events alone.
        ctx.fireChannelRead(msg);
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object event) throws Exception {
        //心跳处理，读写均空闲时发送心跳
        if(event instanceof IdleStateEvent){
            IdleStateEvent e = (IdleStateEvent) event;
            // Reader-idle and writer-idle states are ignored; only ALL_IDLE, where neither reads
            // nor writes happened within the configured time, starts a heartbeat.
            if (e.state().equals(IdleState.READER_IDLE)) {
            } else if (e.state().equals(IdleState.WRITER_IDLE)) {
            } else if (e.state().equals(IdleState.ALL_IDLE)) {
                Log.i("TESTNETTY", "发起空闲心跳......");
                LogFileUtil.getInstance().writeDefaultLog(" 发起空闲心跳......");

                if (LoginUtil.isWorkedUser(VWeChatApplication.getApplication())){
                    ChatUtil.getInstance(VWeChatApplication.getApplication()).sendHeartBeat(false, 0);
                    //启动重连服务
                    Intent reConnIntent = new Intent();
                    ReConnectService.launch(VWeChatApplication.getApplication(), reConnIntent);
                }

                //发起心跳
                VWTProtocol.HeartBeat.Builder builder = VWTProtocol.HeartBeat.newBuilder();
                // A random UUID gives each heartbeat its own request ID.
                String requestId = UUID.randomUUID().toString();
                builder.setRequestId(requestId);
                ChatConnection.getInstance().sendRequest(null, VWTProtocol.Packet.Head.HEARTBEAT, builder.build().toByteString());
            }
        }
        // The event, idle or not, is passed on to later handlers through super.
        super.userEventTriggered(ctx, event);
    }
}
