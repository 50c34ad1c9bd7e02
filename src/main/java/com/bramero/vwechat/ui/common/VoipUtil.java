package com.bramero.vwechat.ui.common;

import com.alibaba.fastjson.JSONObject;
import com.bramero.voipapp.ui.call.ImsUtils;

/**
 * Keeps the IMS (VoIP) settings the server hands out when the user registers for calls (1608).
 */
public class VoipUtil {
    private static final VoipUtil INSTANCE = new VoipUtil();

    public static VoipUtil getInstance() {
        return INSTANCE;
    }

    /** serverUrl: the IMS server, postfix: the account suffix, freetime: free seconds a month. */
    public void saveIMSConfigValues(JSONObject body) {
        if (body.containsKey("serverUrl")) {
            ImsUtils.setServerUrl(body.getString("serverUrl"));
        }
        if (body.containsKey("postfix")) {
            ImsUtils.setPostfix(body.getString("postfix"));
        }
        if (body.containsKey("freetime")) {
            ImsUtils.setFreetimePerMonth(body.getIntValue("freetime"));
        }
    }
}
