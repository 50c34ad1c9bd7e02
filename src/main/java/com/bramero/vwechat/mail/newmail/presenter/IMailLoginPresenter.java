package com.bramero.vwechat.mail.newmail.presenter;

/**
 * Declares no methods; implementing it adds no obligations to a presenter.
 */
public interface IMailLoginPresenter {
}
