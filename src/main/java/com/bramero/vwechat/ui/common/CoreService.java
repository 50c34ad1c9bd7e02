package com.bramero.vwechat.ui.common;

import com.bramero.voipapp.ui.call.ImsUtils;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;

/**
 * Signs the logged-in user on to the IMS (VoIP) network.
 */
public class CoreService {
    private static final CoreService INSTANCE = new CoreService();

    public static CoreService getInstance() {
        return INSTANCE;
    }

    /** force: log in again even when already logged in. */
    public void loginVoip(boolean force) {
        if (force || !ImsUtils.isLoginIms()) {
            ImsUtils.loginIms(VWeChatApplication.getApplication(), LoginUtil.getLN());
        }
    }
}
