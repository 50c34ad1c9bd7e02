package com.bramero.vwechat.managecompany.utils;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.createcompany.model.IBusinessListener;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.migushanpao.utils.StringUtil;
import com.bramero.vwechat.util.AllUtil;

/**
 * Turns a raw response string into a listener callback. Success means responseCode "0000". With a
 * null listener these methods do nothing.
 */
public class ResponseUtils {
    /**
     * Before it is passed on, the body is decoded with AllUtil.decodeJson, keyed by the member ID.
     * An empty body gives onSuccess(null).
     */
    public static void doResponseAES(IBusinessListener responseListener, String result) {
        if (responseListener != null) {
            if (StringUtil.isEmpty(result)) {
                responseListener.onFailed(new HttpResponse());
            } else {
                HttpResponse response;
                try {
                    response = JSON.parseObject(result, HttpResponse.class);
                    if ("0000".equals(response.getResponseCode())) {
                        String content = response.getResponseBody();
                        if (StringUtil.isNotEmpty(content)) {
                            responseListener.onSuccess(AllUtil.decodeJson(LoginUtil.getMemberID(), content));
                        } else {
                            responseListener.onSuccess(null);
                        }
                    } else {
                        responseListener.onFailed(response);
                    }
                } catch (Exception e) {
                    LogFileUtil.getInstance().writeException(e);
                    responseListener.onFailed(new HttpResponse());
                }
            }
        }
    }

    /**
     * Same flow as doResponseAES, except the body is parsed as plain JSON without decoding.
     */
    public static void doResponseNES(IBusinessListener responseListener, String result) {
        if (responseListener != null) {
            if (StringUtil.isEmpty(result)) {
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
                    LogFileUtil.getInstance().writeException(e);
                    responseListener.onFailed(new HttpResponse());
                }
            }
        }
    }
}
