/*
 * Turns raw response text into listener callbacks. The text is parsed into an HttpResponse, and
 * the code "0000" counts as success. On success the body is parsed again as a JSON object and
 * passed to onSuccess; anything else goes to onFailed. Both methods run the same flow.
 */
package com.bramero.vwechat.managecompany.utils;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.createcompany.model.IBusinessListener;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.migushanpao.utils.StringUtil;

public class ResponseUtils {
    /**
     * For the answers of HttpUtil.requestAES, which has already decrypted the body: it is parsed as
     * JSON. An empty body gives onSuccess(null).
     */
    public static void doResponseAES(IBusinessListener responseListener, String result) {
        // With a null listener the result is dropped and nothing is parsed.
        if (responseListener != null) {
            if (StringUtil.isEmpty(result)) {
                // A missing or empty reply still reaches the listener, as a blank HttpResponse
                // with no code, so listeners must handle empty fields.
                responseListener.onFailed(new HttpResponse());
            } else {
                HttpResponse response;
                try {
                    response = JSON.parseObject(result, HttpResponse.class);
                    // The constant comes first, so a reply without a code fails instead of
                    // throwing; e.g. code "0001" reaches onFailed with the parsed response, so the
                    // caller sees the server's code.
                    if ("0000".equals(response.getResponseCode())) {
                        String content = response.getResponseBody();
                        if (StringUtil.isNotEmpty(content)) {
                            responseListener.onSuccess(JSON.parseObject(content));
                        } else {
                            responseListener.onSuccess(null);
                        }
                    } else {
                        responseListener.onFailed(response);
                    }
                } catch (Exception e) {
                    // Malformed JSON in either the outer reply or the body lands here. So does an
                    // exception thrown inside onSuccess, which means a listener can receive
                    // onFailed after its own onSuccess.
                    LogFileUtil.getInstance().writeException(e);
                    responseListener.onFailed(new HttpResponse());
                }
            }
        }
    }

    /**
     * Same flow as doResponseAES, for the answers of HttpUtil.requestNormal.
     */
    public static void doResponseNES(IBusinessListener responseListener, String result) {
        if (responseListener != null) {
            if (StringUtil.isEmpty(result)) {
                // An empty reply fails the same way as in doResponseAES.
                responseListener.onFailed(new HttpResponse());
            } else {
                HttpResponse response;
                try {
                    response = JSON.parseObject(result, HttpResponse.class);
                    if ("0000".equals(response.getResponseCode())) {
                        String content = response.getResponseBody();
                        if (StringUtil.isNotEmpty(content)) {
                            responseListener.onSuccess(JSON.parseObject(content));
                        } else {
                            responseListener.onSuccess(null);
                        }
                    } else {
                        responseListener.onFailed(response);
                    }
                } catch (Exception e) {
                    // Parse errors, and exceptions from onSuccess, are logged and reported as a
                    // blank failure.
                    LogFileUtil.getInstance().writeException(e);
                    responseListener.onFailed(new HttpResponse());
                }
            }
        }
    }
}
