/*
 * Declares receiver registration, its removal, and a group reload for a presenter.
 */
package com.bramero.vwechat.chatgroup.info.presenter;

public interface IGroupFunctionPresenter {
    void registerReceiver();

    void reloadGroup();

    void unregisterReceiver();
}
