/*
 * Hands each request to a new RequestAES built from the listener, parameters and API code; the
 * object is not kept.
 */
package com.bramero.vwechat.network.task;

import com.bramero.vwechat.network.listener.IRequestListener;

/**
 * 网络请求综合类
 */
public class RequestFactor {

    public static void sendRequest(IRequestListener listener, Object requestParam, String apiCode) {
        new RequestAES(listener, requestParam, apiCode);
    }

}
