package com.bramero.vwechat.createcompany.presenter;

/**
 * Logs in with the phone number and credential set on the presenter. loginType is LoginModel's
 * login method (0 password, 1 SMS code, 2 session id, 3 password plus image captcha).
 */
public interface IAutoLoginPresenter {
    void login(int loginType);
}
