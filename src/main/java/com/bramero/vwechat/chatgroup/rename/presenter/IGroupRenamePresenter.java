package com.bramero.vwechat.chatgroup.rename.presenter;

/**
 * Presenter of the group rename screen.
 */
public interface IGroupRenamePresenter {

    void onRenameSuccess();

    void submitRename();
}
