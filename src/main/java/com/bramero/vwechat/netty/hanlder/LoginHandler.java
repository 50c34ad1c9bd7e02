/*
 * Logs in over the Netty channel and reacts to the server's answer. When the channel becomes
 * active it writes a protobuf LOGIN request built from LoginParam. It then starts a watchdog that
 * disconnects unless the login state held by VWeChatApplication moves off 1. Incoming packets pass
 * through channelRead into handlePacket, which handles only LOGIN responses and forwards
 * everything else down the pipeline. A LOGIN response stores its code as the shared login state,
 * which the watchdog thread reads. Code 0 then runs the post-login setup, and codes -1001, -1002
 * and -1003 tear the connection down.
 */
package com.bramero.vwechat.netty.hanlder;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.protobuf.InvalidProtocolBufferException;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.chatgroup.common.model.GroupMinModel;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.connection.ChatConnection;
import com.bramero.vwechat.netty.model.LoginParam;
import com.bramero.vwechat.netty.sharepre.LoginSharedPre;
import com.bramero.vwechat.netty.util.ChatUtil;
import com.bramero.vwechat.netty.util.ConnUtil;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.network.netty.RequestNetty;
import com.bramero.vwechat.util.DeviceUtil;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.utils.AppUtils;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoginHandler extends ChannelInboundHandlerAdapter {

    LoginParam loginParam;
    Context context;
    /**
     * Each handler instance gets its own single worker thread, so the watchdog loop in
     * channelActive runs off the Netty event loop.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Holds the first-login flag that decides whether the one-time role info request is sent after
     * a successful login.
     */
    LoginSharedPre sharedPre;

    public LoginHandler(LoginParam loginParam) {
        this.loginParam = loginParam;
        // Only the application context is kept, so the handler does not hold on to the context
        // passed in LoginParam.
        this.context = loginParam.getCtx().getApplicationContext();
        sharedPre = new LoginSharedPre(context);
    }

    /**
     * Throws InvalidProtocolBufferException when a LOGIN response body is not a valid Response;
     * channelRead catches and prints it.
     */
    public void handlePacket(ChannelHandlerContext ctx, VWTProtocol.Packet message) throws InvalidProtocolBufferException {
        VWTProtocol.Packet.Head head = message.getHead();
        switch (message.getMessageType()) {
            case REQUEST:
                ctx.fireChannelRead(message);
                break;
            case RESPONSE:
                // Only LOGIN responses are consumed here; any other response head continues to the
                // next handler.
                if (head.equals(VWTProtocol.Packet.Head.LOGIN)) {
                    VWTProtocol.Response response = VWTProtocol.Response.parseFrom(message.getBody());
                    ConnUtil.logDebug("mynetty 消息登陆响应" + response.getResponseCode());
                    // The raw code is stored before branching, for example 0 on success or -1001
                    // on failure. Either value differs from 1, so the watchdog returns without
                    // disconnecting.
                    VWeChatApplication.getInstance().setLoginState(response.getResponseCode());
                    if (response.getResponseCode() == 0) {
                        ConnUtil.logDebug("mynetty 登录成功");
                        LogFileUtil.getInstance().writeDefaultLog("登录NETTY：登录成功");
                        LogFileUtil.getInstance().writeErrorLog();
                        // After saveFirstLogin records the flag, later successful logins skip this
                        // block and only run the group sync below.
                        if (sharedPre.getFirstLogin()) {
                            LogFileUtil.getInstance().writeDefaultLog("登录NETTY：首次登陆成功请求群组-----------");
                            //首次登陆成功，请求群组列表
                            ChatUtil.getInstance(context).requestRoleInfo(LoginUtil.getAllMemberID());
                            sharedPre.saveFirstLogin();
                        }
                        //群组缓存
                        GroupMinModel.syncGroupsInBackground();
                        //群组列表
                        RequestNetty.requestGroupRoles();
                        // The response content is decoded as UTF-8 JSON. If the FastDFSUrl key is
                        // missing, fastjson's getString yields null, and that null is stored and
                        // broadcast unchanged.
                        JSONObject jsonObject = JSON.parseObject(response.getResponseContent().toStringUtf8());
                        String fileUrlPath = jsonObject.getString("FastDFSUrl");
                        //存储文件上传的地址
                        URLConnect.setFileUrlPath(context, fileUrlPath);
                        // The action string is this class's fully qualified name plus "upload", so
                        // receivers must register exactly that action.
                        Intent intent = new Intent(LoginHandler.class.getName() + "upload");
                        intent.putExtra("FastDFSUrl", fileUrlPath);
                        //广播文件上传地址
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        // fastjson's getIntValue returns 0 for a missing key. The catch is for a
                        // value that cannot be read as an int or a failure inside setMinLimit, and
                        // it lets the rest of the login still finish.
                        try {
                            // 群聊人数
                            GroupMinModel.setMinLimit(jsonObject.getIntValue("leastNum"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //-----------------------登录完成
                        VWeChatApplication.getInstance().setLoginState(1);
                        ChatUtil.getInstance(context).requestRoleUnsubscribe(LoginUtil.getAllMemberID());
                        //没网络的相关处理
                        LoginUtil.closeNotConn();
                    } else if (response.getResponseCode() == -1001) {
                        LoginUtil.showNotConn(context);
                        LogFileUtil.getInstance().writeDefaultLog("登录NETTY：登录失败—— -1001");
                        LogFileUtil.getInstance().writeErrorLog();
                        VWeChatApplication.getInstance().setLoginState(1);
                        //断开连接(netty资源释放掉)
                        ChatConnection.getInstance().onDisconnected(context);
                    } else if (response.getResponseCode() == -1002) {
                        LoginUtil.showNotConn(context);
                        LogFileUtil.getInstance().writeDefaultLog("登录NETTY：登录失败—— -1002");
                        LogFileUtil.getInstance().writeErrorLog();
                        VWeChatApplication.getInstance().setLoginState(1);
                        ChatConnection.getInstance().onDisconnected(context);
                    } else if (response.getResponseCode() == -1003) {//被T下线
                        LoginUtil.showNotConn(context);
                        LogFileUtil.getInstance().writeDefaultLog("登录NETTY：登录失败—— -1003被T下线");
                        VWeChatApplication.getInstance().setLoginState(1);
                        ChatConnection.getInstance().onDisconnected(context);
                        //登出
                        LoginUtil.logout();
                    }
                } else {
                    ctx.fireChannelRead(message);
                }
            // RESPONSE has no break, but it falls into an empty default, so nothing more runs.
            default:
        }
    }


    /**
     * Runs once the connection is up; it sends the login and starts the timeout watchdog.
     */
    @Override
    public void channelActive(ChannelHandlerContext ctx) {
        VWTProtocol.Login.Builder loginBuilder = VWTProtocol.Login.newBuilder();
        loginBuilder.setLoginName(loginParam.getUserName());
        loginBuilder.setToken(StringUtils.defaultIfEmpty(loginParam.getToken()));
        loginBuilder.setDeviceImei(DeviceUtil.getDeviceUuid(loginParam.getCtx()));
        // A fresh random request id is generated for each login attempt.
        loginBuilder.setRequestId(UUID.randomUUID().toString());
        loginBuilder.setLoginButton(loginParam.isLoginButton());
        loginBuilder.setRoleIds(loginParam.getRoleIds());
        loginBuilder.setClientType(VWTProtocol.ClientType.Android);
        loginBuilder.setVersion(AppUtils.getVersionName(VWeChatApplication.getApplication()));

        VWTProtocol.Packet.Builder builder = VWTProtocol.Packet.newBuilder();
        builder.setMessageType(VWTProtocol.Packet.MessageType.REQUEST);
        builder.setHead(VWTProtocol.Packet.Head.LOGIN);
        builder.setBody(loginBuilder.build().toByteString());

        // The request is flushed before the watchdog starts, so the 30 second window begins after
        // the login is sent.
        ctx.writeAndFlush(builder.build());

        executor.submit(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                // The loop polls until the state leaves 1, which returns with no action. If 30000
                // ms pass or the network is reported down, it falls through to disconnect. For
                // example, losing the network 5 s in disconnects at about 5 s.
                while (System.currentTimeMillis() - start <= 30000 && NetworkUtils.isConnected(VWeChatApplication.getApplication())) {
                    if (VWeChatApplication.getInstance().getLoginState() != 1) {
                        return;
                    }
                }
                //30秒后如果登录状态还是1（中间态），就断开连接
                LoginUtil.showNotConn(context);
                ChatConnection.getInstance().onDisconnected(context);
            }
        });
    }

    /**
     * Every inbound message is cast to Packet, so an earlier decoder in the pipeline must already
     * produce Packet objects.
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
