/*
 * Actions the create-group screen forwards to its presenter: picker, clear, text changes.
 */
package com.bramero.vwechat.chatgroup.create.presenter;

public interface ICreateGroupPresenter {

    void openMemberPicker();

    void clearSearch();

    void onSearchTextChanged(String text);
}
