/*
 * Dispatches instant-message packets to a ChatManager and passes every other packet down the
 * pipeline. A REQUEST with head ImMessage is an incoming message; it goes to receiveMessage
 * together with the context so the manager can use the channel. A RESPONSE with head ImMessage
 * goes to handleResponse, and a packet with any other head is forwarded unchanged with
 * fireChannelRead.
 */
package com.bramero.vwechat.netty.hanlder;

import android.content.Context;

import com.google.protobuf.InvalidProtocolBufferException;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.ChatManager;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

/**
 * 消息处理
 */
public class MsgInfoHandler extends ChannelInboundHandlerAdapter {


    ACache cache;
    Context context;
    /**
     * One ChatManager is created per handler, built from the same context passed to the
     * constructor.
     */
    ChatManager chatManager;

    public MsgInfoHandler(Context context) {
        this.context = context;
        cache = ACache.get(context);
        chatManager = new ChatManager(context);
    }

    public void handlePacket(ChannelHandlerContext ctx, VWTProtocol.Packet message) throws InvalidProtocolBufferException {
        VWTProtocol.Packet.Head head = message.getHead();
        switch (message.getMessageType()) {
            case REQUEST:
                if (head.equals(VWTProtocol.Packet.Head.ImMessage)) {
                    // The context is passed along with the packet so the manager can use the same
                    // channel.
                    chatManager.receiveMessage(ctx, message, 1);
                } else {
                    ctx.fireChannelRead(message);
                }
                break;
            case RESPONSE:
                if (head.equals(VWTProtocol.Packet.Head.ImMessage)) {
                    // Only the packet is passed here, with no channel context.
                    chatManager.handleResponse(message);
                } else {
                    ctx.fireChannelRead(message);
                }
            // RESPONSE falls through into an empty default, which has no effect.
            default:
        }
    }

    /**
     * Parse failures raised while handling are caught and printed, so the exception does not reach
     * later pipeline handlers.
     */
    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {

        VWTProtocol.Packet message = (VWTProtocol.Packet) msg;
        try {
            handlePacket(ctx, message);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }
}
