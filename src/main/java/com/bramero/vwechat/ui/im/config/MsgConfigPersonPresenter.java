/*
 * Actions of the one-to-one chat settings screen: clear history, pin, member picker, background
 * and search.
 */
package com.bramero.vwechat.ui.im.config;

interface MsgConfigPersonPresenter extends MsgConfigContextPresenter {
    void clear();

    void toggleTop();

    void startMemberPicker();

    void onResume();

    void openChatBackground();

    void openFindChat();
}
