/*
 * Owns the single Netty TCP connection to the chat server and the methods that wrap outgoing data
 * in protobuf Packets. connect tears down any previous channel and event loop, builds a pipeline
 * of varint framing, Packet codec and the handlers given earlier via setHandlers, then blocks the
 * calling thread until the channel closes. Once it closes, connect shuts down the event loop and
 * shows the not-connected state. If the stored login state is true and the network is up, it waits
 * two seconds and asks ConnUtil to connect again. The channel and group are static;
 * closeConnection, onDisconnected and logout clear them and drop the singleton.
 */
package com.bramero.vwechat.netty.connection;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.protobuf.ByteString;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.model.LoginParam;
import com.bramero.vwechat.netty.sharepre.LoginSharedPre;
import com.bramero.vwechat.netty.util.ConnUtil;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.rennodor.utils.NetworkUtils;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;

import java.util.ArrayList;
import java.util.List;

public class ChatConnection {
    private static volatile ChatConnection instance;

    /**
     * Static, so it outlives a dropped instance. It is written in initChannel and again after
     * connect succeeds, and each send method reads it.
     */
    private static Channel channel;
    static EventLoopGroup eventLoopGroup;
    /**
     * Raw list of extra ChannelHandlers, appended after the codecs in list order. It must be set
     * before connect, because it is read only when a channel's pipeline is built.
     */
    List handlers = new ArrayList();

    LoginSharedPre loginSharedPre;

    private ChatConnection() {
    }

    /**
     * Errors while closing the channel are swallowed so the group is still shut down and instance
     * still cleared. Afterwards getInstance builds a new object.
     */
    private synchronized void closeConnection() {
        if (channel != null) {
            try {
                channel.disconnect();
                channel.close();
                channel = null;
            } catch (Exception ex) {

            }
        }

        if (eventLoopGroup != null) {
            eventLoopGroup.shutdownGracefully();
            eventLoopGroup = null;
        }

        instance = null;
    }

    /**
     * Returns the app's versionName, or an empty string if the lookup throws. It is called on
     * every request packet.
     */
    private String getAppVersion() {
        // 获取packagemanager的实例
        String res = "";
        try {
            Context ctx = VWeChatApplication.getApplication();
            String packageName = ctx.getPackageName();
            PackageManager packageManager = ctx.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(packageName, 0);
            res = packInfo.versionName;
        } catch (Exception ex) {
        }
        return res;
    }

    public static ChatConnection getInstance() {
        if (instance == null) {
            synchronized (ChatConnection.class) {
                if (instance == null) {
                    instance = new ChatConnection();
                }
            }
        }
        return instance;
    }

    public synchronized void connect(LoginParam conn) throws InterruptedException {
        // Closing first means a second connect drops the earlier channel. This also nulls
        // instance, so this object is no longer what getInstance returns.
        this.closeConnection();

        this.loginSharedPre = new LoginSharedPre(conn.getCtx().getApplicationContext());
        try {
            eventLoopGroup = new NioEventLoopGroup();
            Bootstrap b = new Bootstrap();
            b.group(eventLoopGroup);
            b.channel(NioSocketChannel.class);

            b.option(ChannelOption.TCP_NODELAY, true);
            // A connection attempt gives up after 10 seconds; TCP_NODELAY sends small packets
            // without batching.
            b.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 10000);
            b.handler(new ChannelInitializer<SocketChannel>() {
                @Override
                public void initChannel(SocketChannel ch) {
                    // Set here, before the login goes out on channelActive: its answer's handlers
                    // send on it, maybe before connect's sync() below returns.
                    channel = ch;
                    // Inbound, the frame decoder strips the varint length and ProtobufDecoder
                    // parses a Packet. Outbound runs tail-to-head, so ProtobufEncoder serializes
                    // first and the prepender then adds the length.
                    ch.pipeline().addLast(new ProtobufVarint32FrameDecoder());
                    ch.pipeline().addLast(new ProtobufDecoder(VWTProtocol.Packet.getDefaultInstance()));
                    ch.pipeline().addLast(new ProtobufVarint32LengthFieldPrepender());
                    ch.pipeline().addLast(new ProtobufEncoder());
                    // Added after the codecs so they receive decoded Packets.
                    if (handlers != null) {
                        for (int i = 0; i < handlers.size(); i++) {
                            ch.pipeline().addLast((ChannelHandler) handlers.get(i));
                        }
                    }
                }
            });

            // A failed connect is rethrown by sync(). Only InterruptedException is caught below,
            // so other failures run the finally block and then leave connect.
            ChannelFuture f = b.connect(conn.getIp(), conn.getPort().intValue()).sync();
            channel = f.channel();
            // connect returns only after the channel closes, whether the server dropped it or
            // closeConnection closed it.
            f.channel().closeFuture().sync();

        } catch (InterruptedException ex) {
            ConnUtil.logError("connection im server error.host:{" + conn.getIp() + "},port:{" + conn.getPort() + "}", ex);
            LogFileUtil.getInstance().writeDefaultLog("connection im server error.host:{" + conn.getIp() + "},port:{" + conn.getPort() + "e:" + ex + "}");
        } finally {
            LogFileUtil.getInstance().writeDefaultLog("ChatConnection...连接已经断开...在不在在登陆状态中：" + loginSharedPre.getLoginState());
            ConnUtil.logDebug("...连接已经断开...在不在在登陆状态中：" + loginSharedPre.getLoginState());
            try {
                // A null or failing group is caught by the generic Exception branch, so the
                // reconnect decision in the inner finally still runs.
                eventLoopGroup.shutdownGracefully().sync();
            } catch (InterruptedException ex2) {
                ConnUtil.logError("connection shutdown error.host:{" + conn.getIp() + "},port:{" + conn.getPort() + "}", ex2);
                LogFileUtil.getInstance().writeDefaultLog("connection im server error.host:{" + conn.getIp() + "},port:{" + conn.getPort() + "e:" + ex2 + "}");
            } catch (Exception ex) {
                LogFileUtil.getInstance().writeDefaultLog("netty出现异常e:" + ex);
            } finally {
                // When the login state is false or there is no network, nothing is retried. An
                // interrupt during the 2 s sleep is thrown out of connect and skips the restart.
                LoginUtil.showNotConn(VWeChatApplication.getApplication());
                // 在登陆状态中 并且有网络才要求重新连接
                if (loginSharedPre.getLoginState() && NetworkUtils.isConnected(VWeChatApplication.getApplication())) {
                    // 延迟启动
                    Thread.sleep(2000);
                    ConnUtil.startConnectionIfNeeded(VWeChatApplication.getApplication());
                }
            }
        }
    }

    /**
     * Closes the channel and group without touching stored login data, so connect's finally may
     * still schedule a reconnect.
     */
    public synchronized void onDisconnected(Context ctx) {
        ConnUtil.logDebug("...连接被断开：" + ctx.getClass().getName());
        closeConnection();
    }

    /**
     * Applies only to channels built by later connect calls; an existing pipeline keeps its
     * handlers.
     */
    public void setHandlers(List handlers) {
        this.handlers = handlers;
    }

    public boolean isConnected() {
        // True only when the channel exists, is open and active, and the group exists and has not
        // terminated.
        if (channel != null && (eventLoopGroup != null) && channel.isOpen() && channel.isActive() && !eventLoopGroup.isTerminated()) {
            return true;
        } else {
            return false;
        }
    }

    public synchronized void logout(Context ctx) {
        //清除登录消息
        LoginSharedPre lp = new LoginSharedPre(ctx);
        // Stored login data is removed before closing, because connect's finally reads the stored
        // login state to decide whether to reconnect.
        lp.removeLogin();
        lp.removeFirstLogin();

        ConnUtil.logDebug("...注销连接被断开：" + ctx.getClass().getName());
        closeConnection();
    }

    /**
     * Builds a REQUEST Packet tagged with the app version, network name, device model and Android
     * client type, and writes it only if the channel is open and active. true means the packet was
     * handed to writeAndFlush, not that it was delivered. Otherwise, including when channel is
     * null and the check throws, it asks ConnUtil to start a connection and returns false.
     */
    public boolean sendRequest(Context ctx, VWTProtocol.Packet.Head head, ByteString body) {
        try {
            VWTProtocol.Packet.Builder pb = VWTProtocol.Packet.newBuilder();
            pb.setMessageType(VWTProtocol.Packet.MessageType.REQUEST);
            pb.setHead(head);
            pb.setBody(body);
            pb.setVersion(getAppVersion());
            pb.setNetworkModel(com.rennodor.utils.NetworkUtils.getNetworkName(VWeChatApplication.getApplication()));
            pb.setPhoneModel(android.os.Build.MODEL);
            pb.setClientType(VWTProtocol.ClientType.Android);
            if ((channel.isOpen()) && (channel.isActive())) {
                channel.writeAndFlush(pb);
            } else {
                ConnUtil.startConnectionIfNeeded(VWeChatApplication.getApplication());
                return false;
            }
            return true;
        } catch (Exception ex) {
            ConnUtil.startConnectionIfNeeded(VWeChatApplication.getApplication());
            return false;
        }
    }

    /**
     * Same packet and fallback as sendRequest, without the context parameter.
     */
    public boolean sendRequestBody(VWTProtocol.Packet.Head head, ByteString body) {
        try {
            VWTProtocol.Packet.Builder pb = VWTProtocol.Packet.newBuilder();
            pb.setMessageType(VWTProtocol.Packet.MessageType.REQUEST);
            pb.setHead(head);
            pb.setBody(body);
            pb.setVersion(getAppVersion());
            pb.setNetworkModel(com.rennodor.utils.NetworkUtils.getNetworkName(VWeChatApplication.getApplication()));
            pb.setPhoneModel(android.os.Build.MODEL);
            pb.setClientType(VWTProtocol.ClientType.Android);

            if ((channel.isOpen()) && (channel.isActive())) {
                channel.writeAndFlush(pb);
            } else {
                ConnUtil.startConnectionIfNeeded(VWeChatApplication.getApplication());
                return false;
            }
            return true;
        } catch (Exception ex) {
            ConnUtil.startConnectionIfNeeded(VWeChatApplication.getApplication());
            return false;
        }
    }

    /**
     * As sendRequest, plus the file bytes copied into fileData. A null fileBody makes copyFrom
     * throw, which takes the reconnect path and returns false.
     */
    public boolean sendFileRequest(Context ctx, VWTProtocol.Packet.Head head, ByteString body, byte[] fileBody) {

        try {
            VWTProtocol.Packet.Builder pb = VWTProtocol.Packet.newBuilder();
            pb.setMessageType(VWTProtocol.Packet.MessageType.REQUEST);
            pb.setHead(head);
            pb.setBody(body);
            pb.setFileData(ByteString.copyFrom(fileBody));
            pb.setVersion(getAppVersion());
            pb.setNetworkModel(com.rennodor.utils.NetworkUtils.getNetworkName(VWeChatApplication.getApplication()));
            pb.setPhoneModel(android.os.Build.MODEL);
            pb.setClientType(VWTProtocol.ClientType.Android);

            if ((channel.isOpen()) && (channel.isActive())) {
                channel.writeAndFlush(pb);
            } else {
                ConnUtil.startConnectionIfNeeded(VWeChatApplication.getApplication());
                return false;
            }
            return true;
        } catch (Exception ex) {
            ConnUtil.startConnectionIfNeeded(VWeChatApplication.getApplication());
            return false;
        }
    }

    /**
     * Sends a RESPONSE Packet with the body encoded as UTF-8. Unlike the request senders, it sets
     * no version, network, model or client type.
     */
    public boolean sendResponse(VWTProtocol.Packet.Head head, String body) {
        try {
            VWTProtocol.Packet.Builder pb = VWTProtocol.Packet.newBuilder();
            pb.setMessageType(VWTProtocol.Packet.MessageType.RESPONSE);
            pb.setHead(head);
            pb.setBody(ByteString.copyFromUtf8(body));

            if ((channel.isOpen()) && (channel.isActive())) {
                channel.writeAndFlush(pb);
            } else {
                ConnUtil.startConnectionIfNeeded(VWeChatApplication.getApplication());
                return false;
            }

            return true;
        } catch (Exception ex) {
            ConnUtil.startConnectionIfNeeded(VWeChatApplication.getApplication());
            return false;
        }
    }
}
