package com.bramero.vwechat.createcompany.presenter;

import com.bramero.vwechat.netty.util.LoginConfig;

/**
 * Takes the configuration of a successful login and opens the main screen with it.
 */
public interface ILoginConfigPresenter {
    void onConfigLoaded(LoginConfig loginConfig);
}
