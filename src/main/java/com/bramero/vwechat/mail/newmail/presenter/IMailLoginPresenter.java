package com.bramero.vwechat.mail.newmail.presenter;

import com.bramero.vwechat.mail.bean.MailConfig;

/**
 * The mail login screen's presenter.
 */
public interface IMailLoginPresenter {
    void login();

    void openHelp();

    /** 0 connected, 1 login refused, 2 server not reached */
    int checkConnection(MailConfig mailConfig, String account, String password);

    void showConnectFailedDialog();

    void showWrongPasswordDialog();
}
