/*
 * Shows contacts in an expandable list in selection mode. When the confirm icon is tapped, it
 * returns the selected contacts' email addresses to the caller as an OK result under
 * "chooseUsers", and the back button closes without setting a result. onCreate must find the list
 * before initAdapter attaches the adapter, and listeners are set last.
 */
package com.bramero.vwechat.mail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.mail.adapter.ContactAdapter;
import com.bramero.vwechat.mail.bean.ContactBean;

import java.util.ArrayList;
import java.util.List;

public class MailAddConstact extends BaseActivity implements ExpandableListView.OnChildClickListener,
        View.OnClickListener {

    private ExpandableListView contactListView;
    private ContactAdapter contactAdapter;

    /**
     * Addresses keep the order in which the adapter returns the selections; with nothing selected
     * the extra is an empty list, still sent with RESULT_OK.
     */
    private void returnSelectedContacts() {
        Intent data = new Intent();
        List<ContactBean> contactBeans = contactAdapter.getSelectedContacts();
        ArrayList<String> emailList = new ArrayList<String>();
        for (ContactBean bean : contactBeans) {
            emailList.add(bean.getEmail());
        }
        data.putStringArrayListExtra("chooseUsers", emailList);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void initAdapter() {
        contactAdapter = new ContactAdapter(this);
        contactAdapter.setSelectMode(true);
        contactListView.setAdapter(contactAdapter);
    }

    private void initContactList() {
        contactListView = (ExpandableListView) findViewById(R.id.lv_contact);
        contactListView.setGroupIndicator(null);
    }

    private void setContactListeners() {
        contactListView.setOnChildClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.iv_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.iv_ok:
                returnSelectedContacts();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_add_contact);

        initContactList();
        initAdapter();
        setContactListeners();
    }

    /**
     * Returning false reports the child click as not handled by this listener.
     */
    @Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		return false;
	}
}
