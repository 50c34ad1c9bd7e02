package com.bramero.vwechat.mail.newmail.presenter.impl;

import jodd.mail.SendMailSession;

/**
 * Adapts a send listener to Callback; the completion string is discarded.
 */
class MailLoginPresenter$5 implements SendMailSession.MailSendListener {
        MailLoginPresenter.Callback callback;
        @Override
        public void onComplete(String s) {
            callback.onSuccess();
        }

        @Override
        public void onError(Throwable e) {
            callback.onFailure();
        }
    }
