/*
 * Singleton that turns ChatConnection's fire-and-forget send into a blocking call. sendRequest
 * clears the shared response field, sends the packet, then polls that field every 500 ms for up to
 * 30 seconds. The wait can only end with an answer once other code passes a non-null value to
 * setResponse. The outcome goes to the callback on the caller's thread, which stays blocked for
 * the whole wait.
 */
package com.bramero.vwechat.netty.common;

import android.content.Context;
import android.util.Log;

import com.google.protobuf.ByteString;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.connection.ChatConnection;
import com.rennodor.utils.NetworkUtils;

public class ReqServerBack {
    private final Context context;
    public VWTProtocol.Response response = null;
    /**
     * 30 seconds. The loop runs while elapsed time is at most this, so the last check can come up
     * to one 500 ms sleep past it.
     */
    public final long timeoutMillis = 30 * 1000;
    private static volatile ReqServerBack instance;

    public interface ResponseCallback {
        void onResponse(VWTProtocol.Response response);

        void onError(int errorCode);
    }

    private ReqServerBack(Context context) {
        // Keeps only the application context, so the singleton does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    public static ReqServerBack getInstance(Context context) {
        Log.e("ReqServerBack",context.getClass().getName());
        // Double-checked locking on the volatile field. Once the instance exists, the context
        // passed on later calls is ignored.
        if (instance == null) {
            synchronized (ReqServerBack.class) {
                if (instance == null) {
                    instance = new ReqServerBack(context);
                }
            }
        }
        return instance;
    }

    public VWTProtocol.Response getResponse() {
        return response;
    }

    /**
     * 异步转同步 发送请求等待服务端响应结果
     * @param requestId
     * @param head
     * @param body
     * @param responseCallback
     */
    public void sendRequest(String requestId, VWTProtocol.Packet.Head head, ByteString body,ResponseCallback responseCallback) {

        VWTProtocol.Response response = null;

        // Clears any leftover response before sending, so a value from an earlier request is not
        // read as this one's answer.
        setResponse(null);
        // 请求
        ChatConnection.getInstance().sendRequest(context.getApplicationContext(), head, body);
        // 起始时间
        final long startTime = System.currentTimeMillis();

        // 若超时,退出;若条件满足,退出;注意,应设置合适的时间,不能超时后条件仍不满足后再去做剩下的工作
        // 先取在作判断 避免二次请求覆盖 导致数据串
        while (System.currentTimeMillis() - startTime <= timeoutMillis) {
            // Error codes: 3 when the first response seen carries a different request id, 1 when
            // the network is down, 2 on timeout. Each path calls the callback once and returns.
            if (getResponse() != null) {
                if(requestId.equals(getResponse().getRequestId())){
                    response = getResponse();
                    setResponse(null);
                    responseCallback.onResponse(response);
                }else{
                    setResponse(null);
                    responseCallback.onError(3);
                }
                return;
            }
            // The network is checked only after the response, so a response already present wins
            // over a lost connection.
            if (!NetworkUtils.isConnected(context)) {
                responseCallback.onError(1);
                return;
            }
            try {
                // With 500 ms sleeps, a 30 s window gives about 60 polls. An interrupt only cuts
                // one sleep short and the loop goes on.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                //线程休眠异常无需处理
            }
        }
        responseCallback.onError(2);
    }

    public void setResponse(VWTProtocol.Response response) {
        this.response = response;
    }
}
