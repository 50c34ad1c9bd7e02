/*
 * Handles MyGroup packets and hands every other head to the next handler. A server-pushed REQUEST
 * is parsed into MyGroup, published to MyGroupObservable observers and then acknowledged with its
 * request id. A RESPONSE is parsed into a Response and published to observers whether or not its
 * code is zero. Parse errors are declared on channelRead rather than caught, so Netty passes them
 * on to the pipeline's exception handling.
 */
package com.bramero.vwechat.netty.hanlder;

import com.google.protobuf.InvalidProtocolBufferException;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.util.ChatUtil;
import com.bramero.vwechat.network.observable.MyGroupObservable;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

/**
 * 群组消息处理
 */
public class MyGroupHandler extends ChannelInboundHandlerAdapter {

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws InvalidProtocolBufferException {

        VWTProtocol.Packet message = (VWTProtocol.Packet) msg;
        VWTProtocol.Packet.Head head = message.getHead();
        if (head.equals(VWTProtocol.Packet.Head.MyGroup)) {
            switch (message.getMessageType()) {
                case REQUEST:
                    // Observers are notified before the acknowledgement is sent, and the
                    // acknowledgement reuses the request id from the pushed MyGroup body.
                    VWTProtocol.MyGroup myGroup = VWTProtocol.MyGroup.parseFrom(message.getBody());

                    MyGroupObservable.getInstance().notifyObservers(myGroup);
                    ChatUtil.getInstance(null).sendResponse(ctx, message, myGroup.getRequestId());
                    break;
                case RESPONSE:
                    VWTProtocol.Response response = VWTProtocol.Response.parseFrom(message.getBody());
                    if (response.getResponseCode() == 0) {
                        // On success the content is first parsed as MyGroup. A parse failure
                        // throws before observers are notified, so they then see nothing for this
                        // response.
                        VWTProtocol.MyGroup myGroupRE = VWTProtocol.MyGroup.parseFrom(response.getResponseContent());
                        // Observers receive the Response object itself in both branches, not the
                        // parsed MyGroup.
                        MyGroupObservable.getInstance().notifyObservers(response);
                        myGroupRE.getType();
                    } else {
                        MyGroupObservable.getInstance().notifyObservers(response);
                    }
                    break;
                default:
            }
        } else {
            // Packets with any other head, of either message type, are forwarded without being
            // parsed.
            ctx.fireChannelRead(message);
        }

    }
}
