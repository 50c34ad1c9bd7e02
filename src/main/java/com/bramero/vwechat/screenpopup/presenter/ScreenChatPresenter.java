package com.bramero.vwechat.screenpopup.presenter;

import com.bramero.vwechat.ui.im.model.ChatListInfo;

/**
 * The conversation pane of the lock-screen popup: its messages, opening it in the app and a quick
 * reply.
 */
public interface ScreenChatPresenter {
    /** Loads the conversation's unread messages; null reloads the current one. */
    void loadChat(ChatListInfo chat);

    void showChatInfo();

    void pushChatInfo();

    void sendReply();
}
