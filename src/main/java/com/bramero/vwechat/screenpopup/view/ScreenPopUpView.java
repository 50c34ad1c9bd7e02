/*
 * The methods ScreenPopUpPresenterImpl uses to drive the popup activity. It extends
 * ClickUnLockToast so the same object also receives the fragments' tap callbacks.
 */
package com.bramero.vwechat.screenpopup.view;

import com.bramero.vwechat.network.view.IActivity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;

import java.util.List;

public interface ScreenPopUpView extends ClickUnLockToast, IActivity {
    void wakeScreen();

    /**
     * 显示会话列表
     */
    void showChatList();

    /**
     * 显示指定会话
     */
    void showChat(ChatListInfo chat);

    /**
     * 显示会话界面
     */
    void showChatView();

    /**
     * Fills the chat-list pane; the list is passed to ScreenChatListFragment.setItems as is.
     */
    void updateChatList(List chatLists);
}
