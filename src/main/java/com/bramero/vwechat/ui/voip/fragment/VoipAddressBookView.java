package com.bramero.vwechat.ui.voip.fragment;

import android.content.Context;

import com.bramero.vwechat.ui.contact.IAddressBookView;

import java.util.List;

/**
 * Meets the IAddressBookView contract only by keeping the Context it was built with and returning
 * it from getContext; refresh and all result callbacks do nothing.
 */
public class VoipAddressBookView implements IAddressBookView{

    private final Context context;

    public VoipAddressBookView(Context context) {
        this.context = context;
    }

    public void refresh() {

    }

    @Override
    public void showContacts(List contactList) {

    }

    @Override
    public void showSearchResults(List contactList) {

    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void onResultState(int state, boolean isCache) {

    }


}
