/*
 * Handles address-book packets in a Netty pipeline: channelRead casts each inbound message to
 * VWTProtocol.Packet and passes it to handleAddressPacket. A REQUEST with head AddressUpdateAction
 * either sets a SharedPreferences flag or starts an update check, and is then acknowledged and
 * logged. MemberActiveAction requests stop here, and every other REQUEST head goes to the next
 * handler. RESPONSE packets are consumed without any action.
 */
package com.bramero.vwechat.netty.hanlder;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.protobuf.InvalidProtocolBufferException;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.addressbook.presenter.UpdateTaskPresenter;
import com.bramero.vwechat.addressbook.view.IUpdateTaskListener;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.util.ChatUtil;
import com.bramero.vwechat.netty.util.LogFileUtil;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

/**
 * @desc 通讯录处理handler
 */
public class AddressAboutHandler extends ChannelInboundHandlerAdapter{

    /**
     * Packets whose message type is neither REQUEST nor RESPONSE match no case, so they are
     * neither handled nor forwarded.
     */
    public void handleAddressPacket(ChannelHandlerContext ctx, VWTProtocol.Packet packet) throws InvalidProtocolBufferException {
        VWTProtocol.Packet.Head head = packet.getHead();
        switch (packet.getMessageType()){
            // Address RESPONSE packets end here and are not passed down the pipeline.
            case RESPONSE:

                break;
            case REQUEST:
                if (head.equals(VWTProtocol.Packet.Head.AddressUpdateAction)){
                    VWTProtocol.AddressUpdateAction msg = VWTProtocol.AddressUpdateAction.parseFrom(packet.getBody());
                    // When the destination type is 2, no check runs now; a persistent flag is left
                    // for later code that reads "update_address_notify" from the "update_address"
                    // preferences.
                    if (msg.getDestinationType() == 2) {
                        SharedPreferences sp = VWeChatApplication.getApplication().getSharedPreferences("update_address", Context.MODE_PRIVATE);
                        sp.edit().putBoolean("update_address_notify", true).apply();
                    }else{
                        // Every other destination type starts a check through the presenter
                        // singleton, with argument 0 and a listener whose callbacks all do
                        // nothing, so the outcome is not observed here.
                        UpdateTaskPresenter.getInstance().startCheck(new IUpdateTaskListener() {
                            @Override
                            public int getType() {
                                // The type this listener reports to the presenter.
                                return 1;
                            }

                            @Override
                            public void onUpdateSuccess() {

                            }

                            @Override
                            public void onUpdatePrompt(String version, boolean force) {

                            }

                            @Override
                            public void onUpdateFailed(String msg) {

                            }

                            @Override
                            public void onCheckFinished(int taskType) {

                            }

                            @Override
                            public void onProgress(int progress) {

                            }
                        } , 0);
                    }

                    // The acknowledgement echoes the request ID from the parsed body and is sent
                    // after either branch, so the server gets an answer whether a flag was set or
                    // a check was started.
                    ChatUtil.getInstance(VWeChatApplication.getApplication()).sendResponse(ctx, packet, msg.getRequestId());
                    LogFileUtil.getInstance().writeAddressLog("address request-push_update");
                }else if (head.equals(VWTProtocol.Packet.Head.MemberActiveAction)){
                    //成员激活消息在此消费，不再向后传递
                }else{
                    // Only REQUEST heads that this handler does not know are forwarded.
                    ctx.fireChannelRead(packet);
                }
                break;
        }
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        // The cast assumes an earlier decoder has already turned the bytes into a Packet; any
        // other object type throws ClassCastException here.
        VWTProtocol.Packet newPacket = (VWTProtocol.Packet)msg;
        try {
            handleAddressPacket(ctx, newPacket);
        } catch (InvalidProtocolBufferException e) {
            // A body that fails to parse is only printed, and the packet is not forwarded.
            e.printStackTrace();
        }
    }
}
