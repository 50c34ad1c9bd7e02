package com.bramero.vwechat.ui.common;

import com.alibaba.fastjson.JSONObject;
import com.bramero.voipapp.ui.call.ImsUtils;
import com.bramero.vwechat.netty.util.ACache;

/**
 * Keeps the IMS (VoIP) settings the server hands out when the user registers for calls (1608), in the
 * app's cache beside the registered flag: the app asks 1608 only until that flag is set, so the settings
 * are read back (loadIMSConfigValues, from CommonReq) when the app starts again.
 */
public class VoipUtil {
    private static final VoipUtil INSTANCE = new VoipUtil();
    private static final String KEY = "IMS_CONFIG";

    public static VoipUtil getInstance() {
        return INSTANCE;
    }

    /** serverUrl: the IMS server, postfix: the account suffix, freetime: free seconds a month. */
    public void saveIMSConfigValues(JSONObject body) {
        ACache.get().put(KEY, body.toJSONString());
        setIMSConfigValues(body);
    }

    /** Sets the IMS part to the settings of the last 1608 answer that the cache keeps, if any. */
    public void loadIMSConfigValues(ACache cache) {
        String kept = cache.getAsString(KEY);
        if (kept != null) {
            setIMSConfigValues(JSONObject.parseObject(kept));
        }
    }

    private void setIMSConfigValues(JSONObject body) {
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
