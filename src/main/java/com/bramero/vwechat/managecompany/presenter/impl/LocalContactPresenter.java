/*
 * Loads the phone's contacts asynchronously, adds a header row for each initial letter, and
 * supports filtering, jumping to a letter and picking a contact. The constructor starts an
 * AsyncQueryHandler query through ContactModel; onQueryComplete turns the cursor rows into
 * ContactLocationBean objects and runs buildAlphaIndex, which inserts the headers and sorts the
 * list in place. It then gives the letters and the list to the view and keeps the list in
 * contacts. alphaIndexMap, refilled by every buildAlphaIndex call, maps each letter to its
 * header's position for selectContact. The "key_action" intent extra decides whether a tapped
 * contact is returned to the caller (value 1) or opened in a detail screen.
 */
package com.bramero.vwechat.managecompany.presenter.impl;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;

import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.managecompany.bean.ContactLocationBean;
import com.bramero.vwechat.managecompany.bean.InviterWorker;
import com.bramero.vwechat.managecompany.model.impl.ContactModel;
import com.bramero.vwechat.managecompany.presenter.ILocalContactPresenter;
import com.bramero.vwechat.managecompany.view.ILocalContactView;
import com.bramero.vwechat.managecompany.view.impl.LocalContactDetailActivity;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.util.Nulls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import java8.util.function.Predicate;
import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

public class LocalContactPresenter implements ILocalContactPresenter {
    private final ILocalContactView view;
    /**
     * Maps a letter to the list position of its header row after sorting; it holds only the
     * letters of the most recently indexed list.
     */
    private final Map alphaIndexMap;
    private final Handler handler;
    private final int actionType;
    /**
     * Null until the query completes; afterwards it also contains the header rows that
     * buildAlphaIndex inserted.
     */
    private List contacts;

    public LocalContactPresenter(ILocalContactView view) {
        alphaIndexMap = new HashMap();

        // Created with the no-argument constructor, so it is bound to the looper of the thread
        // that builds the presenter; a message with what == 1 and a List payload is handled the
        // same way as a finished query.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    List users = (List) msg.obj;
                    String[] alphas = LocalContactPresenter.this.buildAlphaIndex(users);
                    LocalContactPresenter.this.view.showPhoneNumbers(alphas);
                    LocalContactPresenter.this.view.setContactList(users);
                    contacts = users;
                }

                super.handleMessage(msg);
            }
        };
        this.view = view;
        ContactModel model = new ContactModel();
        model.queryContacts(new MyAsyncQueryHandlerWithoutNum(view.getActivity().getContentResolver()));

        actionType = view.getActivity().getIntent().getIntExtra("key_action", 0);
    }

    @Override
    public void searchContacts(String filter) {
        // Before the query finishes, or when there are no contacts, searching does nothing.
        if (Nulls.isEmptyCollection(contacts))
            return;

        // Declared final so the predicates can read it; a blank filter restores the full list.
        final String trimmed = filter.trim();
        if (Nulls.isNullOrEmpty(trimmed)) {
            view.setContactList(contacts);
            return;
        }

        // String.contains is case-sensitive, so for example the filter "  Li " becomes "Li" and
        // keeps names or numbers containing "Li" but not "li".
        List filtered = (List) StreamSupport.stream(contacts)
                // skip null entries
                .filter(new Predicate<ContactLocationBean>() {
                    @Override
                    public boolean test(ContactLocationBean contact) {
                        return contact != null;
                    }
                })
                // keep contacts whose name or phone number contains the text
                .filter(new Predicate<ContactLocationBean>() {
                    @Override
                    public boolean test(ContactLocationBean contact) {
                        String name = contact.getName();
                        String phoneNum = contact.getPhoneNum();
                        return ((name != null && name.contains(trimmed)) || (phoneNum != null && phoneNum.contains(trimmed)));
                    }
                })
                .collect(Collectors.toList());
        view.setContactList(filtered);
    }

    @Override
    public void selectContact(String letter) {
        view.showMessage(letter);
        int pos = this.getAlphaPosition(letter);
        view.setSelectedPosition(pos);
    }

    @Override
    public void onTabChanged(int i) {
        ContactLocationBean contactLocation = view.getContactLocation(i);
        if (contactLocation != null) {
            // Action 1 means picking an inviter: the name and first phone number go back to the
            // caller as an InviterWorker.
            if (actionType == 1) {
                InviterWorker worker = new InviterWorker();
                worker.setInviterName(contactLocation.getName());
                // Reads the contact's phone rows; the first row's data1 value has spaces and
                // hyphens removed, so "138 1234-5678" becomes "13812345678", and with no rows the
                // number stays null.
                Cursor cur = VWeChatApplication.getApplication().getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        "contact_id=" + contactLocation.getId(), null, "sort_key COLLATE LOCALIZED asc");

                String phoneNum = null;
                if (cur.moveToNext()) {
                    phoneNum = cur.getString(cur.getColumnIndex("data1")).replaceAll(" ", "").replace("-","");
                }
                worker.setInviterTelNum(phoneNum);
                Intent intent = new Intent();
                intent.putExtra("key_selected", worker);
                view.getActivity().setResult(Activity.RESULT_OK, intent);
                view.getActivity().finish();
            } else {
                // Any other action value opens the detail screen with the id, name and photo URI,
                // and with type "normal".
                Intent intentinfo = new Intent(view.getActivity(), LocalContactDetailActivity.class);
                intentinfo.putExtra("id", contactLocation.getId());
                intentinfo.putExtra("name", contactLocation.getName());
                intentinfo.putExtra("type", "normal");
                intentinfo.putExtra("photoUrl", contactLocation.getPhoto_url());
                view.getActivity().startActivity(intentinfo);
            }
        }
    }

    /**
     * Mutates the given list: it adds one type-0 header bean per distinct alpha, sorts the list by
     * ContactLocationBean's ordering, then records each header's position after sorting. For
     * example, contacts with alphas A, B, A produce two headers and a five-item list, and the map
     * then holds where the A and B headers landed. A null list returns an empty array because the
     * map was cleared first.
     */
    public String[] buildAlphaIndex(List users) {
        alphaIndexMap.clear();
        if (users != null) {
            int length = users.size();
            List alphas = new ArrayList();

            int i;
            for (i = 0; i < length; ++i) {
                ContactLocationBean contact = (ContactLocationBean) users.get(i);
                String key = contact.getAlpha();
                if (!this.alphaIndexMap.containsKey(key)) {
                    ContactLocationBean temp = new ContactLocationBean();
                    temp.setAlpha(key);
                    temp.setType(0);
                    alphas.add(temp);
                    this.alphaIndexMap.put(key, i);
                }
            }

            // The headers are added before sorting so that the sort places each one among its
            // letter's contacts; the positions recorded in the first loop are then overwritten
            // with the sorted ones.
            users.addAll(0, alphas);
            Collections.sort(users);

            for (i = 0; i < alphas.size(); ++i) {
                try {
                    this.alphaIndexMap.put(((ContactLocationBean) alphas.get(i)).getAlpha(), users.indexOf(alphas.get(i)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Letters are returned in String natural order for the index bar.
        List set = new ArrayList();
        Iterator keyIterator = this.alphaIndexMap.keySet().iterator();

        while (keyIterator.hasNext()) {
            String key = (String) keyIterator.next();
            set.add(key);
        }

        Collections.sort(set);
        String[] result = new String[set.size()];
        set.toArray(result);
        return result;
    }

    /**
     * A letter that is not in the map makes the unboxing throw NullPointerException.
     */
    public int getAlphaPosition(String alpha) {
        return (Integer) this.alphaIndexMap.get(alpha);
    }

    private class MyAsyncQueryHandlerWithoutNum extends AsyncQueryHandler {
        public MyAsyncQueryHandlerWithoutNum(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            List list = new ArrayList();

            try {
                // Any exception, including a null cursor, is logged; the rows read so far are kept
                // and still indexed and shown.
                while (cursor.moveToNext()) {
                    ContactLocationBean contact = new ContactLocationBean();
                    contact.setId(cursor.getString(cursor.getColumnIndex("_id")));
                    contact.setName(cursor.getString(cursor.getColumnIndex("display_name")));
                    contact.setSortKey(cursor.getString(cursor.getColumnIndex("sort_key")));
                    contact.setPhoto_url(cursor.getString(cursor.getColumnIndex("photo_uri")));
                    list.add(contact);
                }
            } catch (Exception e) {
                LogFileUtil.getInstance().logException(e);
            }

            // AsyncQueryHandler delivers this callback on the thread that created it, so the view
            // can be updated here.
            String[] alphas = LocalContactPresenter.this.buildAlphaIndex(list);
            LocalContactPresenter.this.view.showPhoneNumbers(alphas);
            LocalContactPresenter.this.view.setContactList(list);
            LocalContactPresenter.this.contacts = list;
        }
    }

}
