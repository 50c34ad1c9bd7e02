/*
 * Fetches a group QR token from the server over the app's socket protocol and reports it to an
 * IRequestListener. fetchToken returns at once. A new thread builds a RequestAction with a random
 * UUID request id, request type 9 and a JSON body naming the task, member and corp, then hands it
 * to ReqServerBack, whose callback parses the reply. Callers should not assume the listener is
 * called on the UI thread.
 */
package com.bramero.vwechat.ui.setting.qrcode;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.common.ReqServerBack;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.rennodor.utils.StringUtils;

import java.util.UUID;

public class QrCodeModelImpl implements QrCodeModel {

    @Override
    public void fetchToken(final Context context, final String taskId, final IRequestListener listener) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                VWTProtocol.RequestAction.Builder build = VWTProtocol.RequestAction.newBuilder();
                //设置RequestId
                build.setRequestId(UUID.randomUUID().toString());
                //设置功能号
                build.setType(9);
                JSONObject object = new JSONObject();
                object.put("taskId", taskId);
                object.put("roleId", LoginUtil.getMemberID());
                object.put("corpId", LoginUtil.getCorpID());
                object.put("isMyGroup", true);
                build.setContent(object.toString());

                ReqServerBack.getInstance(context).sendRequest
                        (build.getRequestId(), VWTProtocol.Packet.Head.RequestAction, build.build().toByteString(),
                                new ReqServerBack.ResponseCallback() {
                                    @Override
                                    public void onResponse(VWTProtocol.Response response) {
                                        // Code 0 means success: the body is parsed as JSON and its
                                        // token field, which may be null, goes to onSuccess. An
                                        // empty body calls neither listener method, so the caller
                                        // gets no reply.
                                        if (response.getResponseCode() == 0) {
                                            String body = response.getResponseContent().toStringUtf8();
                                            if (StringUtils.isNotEmpty(body)) {
                                                JSONObject jsonObject = JSON.parseObject(body);
                                                String token = jsonObject.getString("token");
                                                listener.onSuccess(token);
                                            }
                                        } else {
                                            // For a non-zero code, the response body itself
                                            // becomes the failure text.
                                            String failedMsg = response.getResponseContent().toStringUtf8();
                                            listener.onFailed(failedMsg);
                                        }
                                    }

                                    @Override
                                    public void onError(int errorCode) {
                                        // The error code is discarded, and the listener always
                                        // gets the same fixed network-error text.
                                        listener.onFailed("网络异常");
                                    }
                                });
            }
        }).start();

    }
}
