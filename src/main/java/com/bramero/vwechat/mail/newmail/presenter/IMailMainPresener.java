package com.bramero.vwechat.mail.newmail.presenter;

/**
 * The mailbox screen's presenter.
 */
public interface IMailMainPresener {
    void deleteMailUser();
}
