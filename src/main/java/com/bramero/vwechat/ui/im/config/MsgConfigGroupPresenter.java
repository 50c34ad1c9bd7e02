/*
 * Actions the group settings screen calls from its click handlers and member tiles, added to
 * result handling and release.
 */
package com.bramero.vwechat.ui.im.config;

interface MsgConfigGroupPresenter extends MsgConfigContextPresenter{
    void removeMember();

    void openSearch();

    void quitGroup();

    void toggleTop();

    void complain();

    void changeGroupName();

    void addMember();

    void openSettings();

    void showQrCode();
}
