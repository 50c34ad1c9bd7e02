/*
 * Starts an asynchronous query of the device contacts, sorted by sort key; the cursor arrives at
 * the handler's own completion callback, not as a return value.
 */
package com.bramero.vwechat.managecompany.model.impl;

import android.content.AsyncQueryHandler;
import android.net.Uri;

import com.bramero.vwechat.managecompany.model.IContactModel;

public class ContactModel implements IContactModel {

    @Override
    public void queryContacts(AsyncQueryHandler queryHandler) {
        Uri uri = Uri.parse("content://com.android.contacts/contacts");
        String[] projection = { "_id",
                "display_name",
                "sort_key",
                "photo_uri"};
        String selection = null;
        String sortOrder = "sort_key" + " COLLATE LOCALIZED asc"; // 按照sort_key升序查詢
        // Token 0 and a null cookie come back in the callback.
        queryHandler.startQuery(0, null, uri, null, selection, null, sortOrder);
    }
}
