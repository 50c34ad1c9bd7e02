/*
 * Shows the device's phone contacts when built. It uses the model's direct return value first and
 * then a non-empty listener result, the same two-step pattern as the other selection tabs. It also
 * declares a handler that turns a contacts-provider cursor into ContactLocationBean rows, stores
 * them in the model and pushes them to the view.
 */
package com.bramero.vwechat.ui.voip.voipselect.fragment.presenter.impl;

import android.content.AsyncQueryHandler;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.bramero.vwechat.managecompany.bean.ContactLocationBean;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.voip.voipselect.fragment.presenter.ILocalFragPresenter;
import com.bramero.vwechat.ui.voip.voipselect.fragment.view.ILocalGragView;
import com.bramero.vwechat.ui.voip.voipselect.model.VoipSelectModel;

import java.util.ArrayList;
import java.util.List;

public class VoipLocalFragPresenter implements ILocalFragPresenter {
    private final ILocalGragView view;

    public VoipLocalFragPresenter(final ILocalGragView view) {
        this.view = view;
        view.showLocalMembers(VoipSelectModel.getInstance().getPhoneContacts(new VoipSelectModel.LoadDataListener() {
            @Override
            public void refresh(Object object) {
                List members = new ArrayList();
                members.addAll((List) object);
                if (members.size() > 0) {
                    view.showLocalMembers(members);
                }
            }
        }));
    }

    /**
     * Reads ID, display name, primary sort key and photo URI from each contacts row.
     */
    private class LocalQueryHandler extends AsyncQueryHandler {
        VoipLocalFragPresenter presenter;

        protected LocalQueryHandler() {
            super(null);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            List items = new ArrayList();

            // A failure mid-read is logged and the loop stops, but the rows gathered so far are
            // still stored and shown; a null cursor ends up as an empty list the same way.
            try {
                while (cursor.moveToNext()) {
                    ContactLocationBean item = new ContactLocationBean();
                    item.setId(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)));
                    item.setName(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
                    item.setSortKey(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.SORT_KEY_PRIMARY)));
                    item.setPhoto_url(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI)));
                    items.add(item);
                }
            } catch (Exception e) {
                LogFileUtil.getInstance().logException(e);
            }
            // Storing in the model comes before display, so the model holds the same list the view
            // receives.
            VoipSelectModel.getInstance().setLocalContacts(items);
            presenter.view.showLocalMembers(items);
        }
    }
}
