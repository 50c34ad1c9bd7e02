/*
 * Callback from the popup fragments to their host: one call shows the "not unlocked" hint, the
 * other passes the chat the user picked.
 */
package com.bramero.vwechat.screenpopup.view;

import com.bramero.vwechat.ui.im.model.ChatListInfo;

interface ClickUnLockToast {
    /**
     * 显示未解锁toast
     */
    void showUnlockToast();

    /**
     * 点击某项
     */
    void onChatSelected(ChatListInfo chat);
}
