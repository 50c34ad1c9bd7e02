package com.bramero.vwechat.ui.main;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.util.HttpUtil;

import java.util.Date;
import java.util.HashMap;

/**
 * Fetches the sign-in state for the logged-in number off the UI thread. UI work goes through
 * runOnUiThread or uiHandler.
 */
class HomeTabHostAcitivity$20 implements Runnable {
    String requestTag;
    HomeTabHostAcitivity activity;

    @Override
    public void run() {
        HashMap<String, String> params = new HashMap<>();
        params.put("telNum", LoginUtil.getLN());
        String result = HttpUtil.getInstance().requestAES(params, "1302");
        if (result != null) {
            try {
                JSONObject json = JSON.parseObject(result);
                if ("0000".equals(json.getString("response_code"))) {
                    JSONObject body = JSON.parseObject(json.getString("response_body"));
                    String isSigned = body.getString("haveSigned");
                    if ("1".equals(isSigned)) {
                        // The cached value is "<millis>&<body JSON>" under loginName +
                        // "_sign_flag". It is written only when haveSigned is "1".
                        this.activity.cache.put(this.activity.loginName + "_sign_flag", ((new Date().getTime() + "") + "&") + body.toJSONString());
                    }
                    // The popup shows when the user is not yet signed in. It also shows whenever
                    // requestTag is "me", even if already signed.
                    if ("0".equals(isSigned) || "me".equals(this.requestTag)) {
                        this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                HomeTabHostAcitivity$20.this.activity.showSignInPopup(body.toJSONString(), HomeTabHostAcitivity$20.this.requestTag);
                            }
                        });
                    }
                } else if ("-1099".equals(json.getString("response_code")) && "me".equals(this.requestTag)) {
                    // Message 18 is sent only for "-1099" with the "me" tag. Other codes are
                    // ignored.
                    this.activity.uiHandler.sendEmptyMessage(18);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
