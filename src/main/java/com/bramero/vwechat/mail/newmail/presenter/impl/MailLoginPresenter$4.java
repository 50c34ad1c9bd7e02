package com.bramero.vwechat.mail.newmail.presenter.impl;

import jodd.mail.ReceiveMailSession;
import jodd.mail.ReceivedEmail;

/**
 * Adapts a receive listener to Callback. Only completion and error are forwarded; per-message
 * events are ignored.
 */
class MailLoginPresenter$4 implements ReceiveMailSession.MailRecvListener {

    /**
     * Must be set before the session delivers events, or they fail with NullPointerException.
     */
    MailLoginPresenter.Callback callback;

    @Override
    public void onNoMail() {
    }

    @Override
    public void onHeaderReceived(ReceivedEmail email) {
    }

    @Override
    public void onPartReceived(ReceivedEmail email) {
    }

    @Override
    public void onComplete() {
        callback.onSuccess();
    }

    @Override
    public void onError(Throwable e) {
        callback.onFailure();
    }
}
