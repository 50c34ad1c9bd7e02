/*
 * Local contact screen contract: switch tab by id, pick a contact by phone number, and search by
 * text.
 */
package com.bramero.vwechat.managecompany.presenter;

public interface ILocalContactPresenter {
    void onTabChanged(int tabId);
    void selectContact(String phone);


    void searchContacts(String content);
}
