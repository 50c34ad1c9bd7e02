/*
 * Callbacks a presenter uses to push search results, contact lists and load state into an
 * address-book screen.
 */
package com.bramero.vwechat.ui.contact;

import android.content.Context;

import java.util.List;

public interface IAddressBookView {
    void showSearchResults(List<CommonContactItem> items);

    void showContacts(List items);

    void onResultState(int state, boolean isLoadMore);

    Context getContext();
}
