/*
 * Logs in by one of four methods on a background thread and returns the outcome to an
 * IRequestListener on the UI thread. login resets the auto-login flag and member info, then builds
 * a request map whose credential fields, request code and cached LOGINFLAG depend on the method.
 * It sends the map with HttpUtil.requestRSA and logs the raw reply. For the picture-captcha
 * method, setCaptchaCode must be called before login, because the captcha is read when the request
 * is built.
 */
package com.bramero.vwechat.createcompany.model.impl;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.BuildConfig;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.createcompany.model.ILoginModel;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.ui.applicationSequare.EyouthTools;
import com.bramero.vwechat.util.DeviceUtil;
import com.bramero.vwechat.util.HttpUtil;
import com.rennodor.utils.AppUtils;
import com.rennodor.utils.StringUtils;

import java.util.HashMap;

public class LoginModel implements ILoginModel {

    private final IRequestListener requestListener;
    private final ACache cache;
    private final Context context;
    /**
     * Set through setCaptchaCode and sent only by method 3; it is null if never set.
     */
    private String captchaCode;

    /**
     * The context is later cast to Activity to reach the UI thread, so it must be an Activity.
     */
    public LoginModel(Context context, IRequestListener requestListener) {
        this.context = context;
        this.requestListener = requestListener;
        this.cache = ACache.get(context);
    }

    @Override
    public void login(final String un, final String code, final int method) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (requestListener == null) return;
                String userName = un;
                String tempPwd;
                String responseText;
                // Auto-login is switched off and member info cleared before the request, whether
                // or not this login then succeeds.
                VWeChatApplication.getInstance().setAuto(false);
                LoginUtil.clearMemberInfo();

                HashMap<String, String> requestMap = new HashMap<>();
                requestMap.put("aesKey", "NEW");


                requestMap.put("username", userName);
                if (BuildConfig.IS_CUSTOMIZED) {
                    requestMap.put("isCustomized", "1");
                } else {
                    requestMap.put("isCustomized", "0");
                }

                String reqCode = "9001";
//                登录方法:
//                示例：0为密码登录
//                1为验证码登录
//                2为单点登录
//                3为图片验证码登录
                switch (method) {
                    // Password login keeps the default request code "9001" and caches LOGINFLAG
                    // "true", as method 3 does; methods 1 and 2 cache "false". A method outside 0
                    // to 3 adds no credential, keeps "9001" and leaves LOGINFLAG unchanged.
                    case 0:
//                        密码登陆
                        tempPwd = code;
                        tempPwd = EyouthTools.encodePassword(tempPwd);
                        requestMap.put("password", tempPwd);
                        cache.put("LOGINFLAG", "true");
                        // isImei is sent only for methods 0 and 2.
                        requestMap.put("isImei", "1");
                        break;
                    case 2: {
//                        单点登陆
                        requestMap.put("sessionId", VWeChatApplication.getInstance().getSessionId());
                        cache.put("LOGINFLAG", "false");

                        requestMap.put("isImei", "1");
                        reqCode = "9006";
                        break;
                    }
                    case 1: {
//                        验证码登陆
                        requestMap.put("verifyCode", code);
                        cache.put("LOGINFLAG", "false");
                        reqCode = "9005";
                        break;
                    }
                    case 3:
//                        图片验证码登陆
                        requestMap.put("password", EyouthTools.encodePassword(code));
                        requestMap.put("code", captchaCode);
                        cache.put("LOGINFLAG", "true");
                        reqCode = "9010";
                        break;
                }

                // The device and client fields are added for every method.
                requestMap.put("clientType", "android");
                requestMap.put("imei", DeviceUtil.getImei(context));
                requestMap.put("fromchannel", "VWT");
                requestMap.put("clientVersion", AppUtils.getVersionName(context));
                requestMap.put("clientModel", HttpUtil.getInstance().getMobileInfo());
                responseText = HttpUtil.getInstance().requestRSA(requestMap, reqCode);
                final String finalResponseText = responseText;

                // The raw reply, even an empty one, is logged before parsing.
                LogFileUtil.getInstance().writeDefaultLog(finalResponseText);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty reply fails with a blank HttpResponse. A "0000" reply counts as
                        // success only when its body is non-empty, and that body is parsed into a
                        // JSON object for onSuccess; "0000" with an empty body fails with the
                        // parsed response.
                        if (StringUtils.isEmpty(responseText)) {
                            requestListener.onFailed(new HttpResponse());
                        } else {
                            HttpResponse response = JSON.parseObject(finalResponseText, HttpResponse.class);
                            if ("0000".equals(response.getResponseCode())) {
                                if (StringUtils.isNotEmpty(response.getResponseBody())) {
                                    LogFileUtil.getInstance().writeHttpLog("login success");
                                    requestListener.onSuccess(JSON.parseObject(response.getResponseBody()));
                                } else {
                                    requestListener.onFailed(response);
                                }
                            } else {
                                if (requestListener != null) {
                                    // For any other code the description is blanked before
                                    // onFailed, so the listener sees the code but not the server's
                                    // text.
                                    response.setResponseDesc("");
                                    requestListener.onFailed(response);
                                }
                            }
                        }
                    }
                });

            }
        }).start();
    }

    /**
     * Must be called before a method-3 login, which reads this field when building its request.
     */
    public void setCaptchaCode(String captchaCode) {
        this.captchaCode = captchaCode;
    }
}
