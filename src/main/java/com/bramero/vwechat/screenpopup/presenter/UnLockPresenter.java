package com.bramero.vwechat.screenpopup.presenter;

import com.bramero.vwechat.ui.im.model.ChatListInfo;

/**
 * Leaves the lock-screen popup for the app itself.
 */
public interface UnLockPresenter {
    void openHomeWithChat(ChatListInfo chat);
}
