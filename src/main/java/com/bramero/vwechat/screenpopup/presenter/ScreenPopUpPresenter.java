package com.bramero.vwechat.screenpopup.presenter;

/**
 * Fills the lock-screen popup with the conversations that have unread messages.
 */
public interface ScreenPopUpPresenter {
    void refresh();
}
