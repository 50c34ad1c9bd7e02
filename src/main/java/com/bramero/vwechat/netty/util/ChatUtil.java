/*
 * Singleton that builds VWTProtocol requests and sends them through ChatConnection or
 * ReqServerBack: message history, role subscribe and unsubscribe, missing sequence numbers,
 * message tasks, replies to server packets and heartbeats. History and heartbeat replies arrive in
 * the VWeChatApplication fields allHisMsg and heartBeat. This class polls those fields every 500
 * ms and sets each back to null once read, so a reply goes to whichever poll sees it first.
 * Heartbeats and message-related queries share one single-thread executor, so they run in
 * submission order, and a heartbeat waiting for its reply delays the queries queued behind it. The
 * last heartbeat time is kept in ACache under heartKey.
 */
package com.bramero.vwechat.netty.util;

import android.content.Context;

import com.google.protobuf.ByteString;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.common.ReqServerBack;
import com.bramero.vwechat.netty.connection.ChatConnection;
import com.bramero.vwechat.netty.model.CustomPacket;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;

import io.netty.channel.ChannelHandlerContext;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ChatUtil {
    private final Context context;

    private final String heartKey = "response_heart";
    private static volatile ChatUtil instance = null;

    private ChatUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    ExecutorService executor = Executors.newSingleThreadExecutor();

    Map map = new HashMap<>();

    /**
     * Double-checked locking on the volatile instance; only the first call's context is used, and
     * later calls ignore the argument.
     */
    public static ChatUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (ChatUtil.class) {
                if (instance == null) {
                    instance = new ChatUtil(context);
                }
            }
        }
        return instance;
    }

    /**
     * Blocks the calling thread for up to 40 s and returns null on timeout or when the network is
     * reported disconnected. For example, a reply stored at 1.2 s is picked up by the poll at
     * about 1.5 s.
     */
    public CustomPacket fetchAllHisMsg() {
        VWTProtocol.ImMessageHis.Builder builder = VWTProtocol.ImMessageHis.newBuilder();
        builder.setRequestId(UUID.randomUUID().toString());
        builder.setDays(10);
        builder.setDestinationType(1);
        builder.setRoleId(LoginUtil.getMemberID(context));

        ChatConnection.getInstance().sendRequest(null, VWTProtocol.Packet.Head.ImMessageHis, builder.build().toByteString());

        long cTime = System.currentTimeMillis();
        while (true) {
            long aTime = System.currentTimeMillis();
            if (aTime - cTime > 40000 || !NetworkUtils.isConnected(VWeChatApplication.getApplication()))
                break;
            if (VWeChatApplication.getInstance().allHisMsg != null) {
                CustomPacket result = VWeChatApplication.getInstance().allHisMsg;
                // Cleared before returning so a later call does not receive this reply again.
                VWeChatApplication.getInstance().allHisMsg = null;
                return result;
            }

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }

        // Also cleared on timeout so a late reply is not handed to the next request.
        VWeChatApplication.getInstance().allHisMsg = null;
        return null;
    }

    public Long getLastHeartTime() {
        String time = ACache.create().getAsString(heartKey);
        // When nothing is cached, the current time is stored and returned, so a non-forced
        // heartbeat right after that is skipped by the 60 s check.
        if (time == null || time.length() <= 0) {
            Long lastTime = System.currentTimeMillis();
            saveLastHeartTime(lastTime);
            return lastTime;
        } else {
            // Long.parseLong throws NumberFormatException if the cached text is not a decimal
            // number.
            return Long.parseLong(time);
        }
    }

    /**
     * 订阅下发数据
     *
     * @param roleIds
     */
    public void requestRoleInfo(String roleIds) {
        Map<String, String> params = new HashMap<>();
        // roleIds is sent as a single JSON string value under "roleIds", without splitting or
        // validation.
        params.put("roleIds", roleIds);

        VWTProtocol.RequestAction.Builder builder = VWTProtocol.RequestAction.newBuilder();
        builder.setRequestId(UUID.randomUUID().toString());
        //2:订阅
        builder.setType(2);
        builder.setContent(new JSONObject(params).toString());
        ChatConnection.getInstance().sendRequest(context, VWTProtocol.Packet.Head.RequestAction, builder.build().toByteString());
    }

    public void requestRoleUnsubscribe(String roleIds) {
        Map<String, String> params = new HashMap<>();
        params.put("roleIds", roleIds);

        VWTProtocol.RequestAction.Builder builder = VWTProtocol.RequestAction.newBuilder();
        builder.setRequestId(UUID.randomUUID().toString());
        //0:取消订阅 2:订阅
        builder.setType(0);
        builder.setContent(new JSONObject(params).toString());
        ChatConnection.getInstance().sendRequest(context, VWTProtocol.Packet.Head.RequestAction, builder.build().toByteString());
    }

    /**
     * 响应消息
     *
     * @param ctx          rpc上下文
     * @param requestPack  pack
     * @param responseBody 响应内容
     */
    public void sendResponse(ChannelHandlerContext ctx, VWTProtocol.Packet requestPack, String responseBody) {
        // Echoes the request's head, marks the packet RESPONSE and encodes the body as UTF-8
        // bytes; writeAndFlush sends it on the given channel.
        VWTProtocol.Packet.Builder builder = VWTProtocol.Packet.newBuilder();
        builder.setMessageType(VWTProtocol.Packet.MessageType.RESPONSE)
                .setHead(requestPack.getHead())
                .setBody(ByteString.copyFromUtf8(responseBody));
        ctx.writeAndFlush(builder.build());
    }

    /**
     * 查询消息相关信息
     *
     * @param taskId
     * @param callback
     */
    public synchronized void queryMessageRelated(final String msgId, final long taskId, final boolean isMyGroup, final ResultCallback callback) {
        // With no callback nothing is sent, because the result would have nowhere to go.
        if (callback == null)
            return;
        // Runs on the shared single-thread executor and the method returns at once; the callback
        // fires when ReqServerBack delivers a response or an error.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                VWTProtocol.MessageRelated.Builder builder = VWTProtocol.MessageRelated.newBuilder();
                builder.setRequestId(UUID.randomUUID().toString());
                builder.setType(2);

                com.alibaba.fastjson.JSONObject rootElem = new com.alibaba.fastjson.JSONObject();
                rootElem.put("roleId", LoginUtil.getMemberID());
                rootElem.put("msgId", msgId);
                rootElem.put("userName", LoginUtil.getLNName());
                rootElem.put("isMyGroup", isMyGroup);
                builder.setDestinationType(1);
                builder.setTaskId(taskId);
                builder.setContent(rootElem.toString());

                ReqServerBack.getInstance(context).sendRequest(builder.getRequestId(), VWTProtocol.Packet.Head.MessageRelated, builder.build().toByteString(), new ReqServerBack.ResponseCallback() {
                    @Override
                    public void onResponse(VWTProtocol.Response response) {
                        // Code 0 passes the server time as text, so 42 becomes "42"; any other
                        // code passes the response content decoded as UTF-8.
                        if (response.getResponseCode() == 0) {
                            callback.onSuccess(response.getServerTime() + "");
                        } else
                            callback.onError(response.getResponseCode(), response.getResponseContent().toStringUtf8());
                    }

                    @Override
                    public void onError(int errorCode) {
                        // Errors reported by ReqServerBack carry only a code, so statusInfo is the
                        // empty string.
                        callback.onError(errorCode, "");
                    }
                });
            }
        });
    }

    //补齐漏掉的包
    public void requestMissingSeqs(final String roleId, final String seqs) {
        // Each call starts its own thread, so concurrent calls have no order relative to each
        // other or to the executor tasks.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Nothing is sent when StringUtils.isEmpty reports seqs as empty; roleId is not
                // checked.
                if (!StringUtils.isEmpty(seqs)) {
                    Map<String, String> params = new HashMap<>();
                    params.put("roleId", roleId);
                    params.put("seqs", seqs);

                    VWTProtocol.RequestAction.Builder builder = VWTProtocol.RequestAction.newBuilder();
                    builder.setRequestId(UUID.randomUUID().toString());
                    builder.setType(4);
                    builder.setContent(new JSONObject(params).toString());
                    ChatConnection.getInstance().sendRequest(context, VWTProtocol.Packet.Head.RequestAction, builder.build().toByteString());
                }
            }
        }).start();
    }

    /**
     * Stored as decimal text, the format that getLastHeartTime parses back.
     */
    public void saveLastHeartTime(Long time) {
        ACache.create().put(heartKey, time + "");
    }

    /**
     * isForce skips the 60 s spacing check; time is only written into the success log lines.
     */
    public synchronized void sendHeartBeat(final boolean isForce, final int time) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                //非强制时，距上次心跳不足1分钟则不发送
                Long lastTime = ChatUtil.getInstance(VWeChatApplication.getApplication()).getLastHeartTime();
                if (!isForce) {
                    // For example, a last heartbeat at 100000 ms and a current time of 150000 ms
                    // give 50000 < 60000, so a non-forced call returns without sending.
                    if (lastTime == null || System.currentTimeMillis() - lastTime < 60 * 1000)
                        return;
                }
                VWTProtocol.HeartBeat.Builder builder = VWTProtocol.HeartBeat.newBuilder();
                builder.setRequestId("response_" + LoginUtil.getAllMemberID());

                boolean result = ChatConnection.getInstance().sendRequest(null, VWTProtocol.Packet.Head.HEARTBEAT, builder.build().toByteString());
                if (result) {
                    // The time is saved once the packet is sent and before any reply arrives, so
                    // the spacing check counts from the attempt.
                    saveLastHeartTime(System.currentTimeMillis());
                    LogFileUtil.getInstance().writeDefaultLog("成功发送回执心跳");
                    long cTime = System.currentTimeMillis();
                    // Waits up to 10 s for a reply in 500 ms steps. A negative code treats the
                    // connection as lost, 0 only logs, and a positive code ends the wait with no
                    // further action.
                    while (true) {
                        long aTime = System.currentTimeMillis();
                        if (aTime - cTime > 10000 || !NetworkUtils.isConnected(VWeChatApplication.getApplication()))
                            break;
                        if (VWeChatApplication.getInstance().heartBeat != null) {
                            VWTProtocol.Response response = VWeChatApplication.getInstance().heartBeat;
                            // Cleared at once so the next heartbeat does not read this reply.
                            VWeChatApplication.getInstance().heartBeat = null;
                            if (response.getResponseCode() < 0) {
                                ConnUtil.logDebug("errorConn心跳异常");
                                LogFileUtil.getInstance().writeDefaultLog("errorConn心跳异常：" + response.getResponseCode());
                                ChatConnection.getInstance().onDisconnected(context);
                            } else if (response.getResponseCode() == 0) {
                                ConnUtil.logDebug("normalConn 心跳正常" + time);
                                LogFileUtil.getInstance().writeDefaultLog("normalConn 心跳正常" + time);
                            }
                            return;
                        }
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                        }
                    }
                    //超时或断网仍未收到回执
                    ChatConnection.getInstance().onDisconnected(context);
                } else {
                    LogFileUtil.getInstance().writeDefaultLog("回执心跳发送失败");
                    // A failed send is also treated as a lost connection.
                    ChatConnection.getInstance().onDisconnected(context);
                }
            }
        });
    }

    public void sendMessageTask(String msgId, String taskId) {
        VWTProtocol.MessageRelated.Builder builder = VWTProtocol.MessageRelated.newBuilder();
        builder.setRequestId(UUID.randomUUID().toString());
        builder.setDestinationType(1);
        builder.setContent(msgId);
        builder.setType(1);
        // Long.valueOf throws NumberFormatException for a null or non-numeric taskId.
        builder.setTaskId(Long.valueOf(taskId));
        ChatConnection.getInstance().sendRequest(context, VWTProtocol.Packet.Head.MessageRelated, builder.build().toByteString());
    }

    /**
     * Result sink for queryMessageRelated: onSuccess gets the server time as text, and onError
     * gets a code with its content, which may be empty.
     */
    public interface ResultCallback {
        public void onSuccess(String data);

        public void onError(int statusCode, String statusInfo);
    }

}
