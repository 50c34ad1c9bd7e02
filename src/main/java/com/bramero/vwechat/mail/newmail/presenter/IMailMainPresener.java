package com.bramero.vwechat.mail.newmail.presenter;

import android.os.Bundle;

/**
 * The mailbox screen's presenter.
 */
public interface IMailMainPresener {
    void deleteMailUser();

    Bundle getMailBundle();
}
