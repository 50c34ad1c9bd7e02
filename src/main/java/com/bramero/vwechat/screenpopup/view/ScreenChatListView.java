package com.bramero.vwechat.screenpopup.view;

import java.util.List;

/**
 * The conversation list pane of the lock-screen popup.
 */
public interface ScreenChatListView {
    void setItems(List items);
}
