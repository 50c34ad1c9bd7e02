/*
 * Shows one phone contact's details, built from the intent extras "id", "name", "type" and
 * "photoUrl". initViews queries the Contacts provider's phone table for rows with that contact_id
 * and strips spaces and hyphens from each number. It adds a number/label pair per row to numbers
 * and keeps the last number in phoneNumber for the tel field and the default avatar. onCreate then
 * hides the number section when no rows came back, and hands the list to ContactNumAdapter.
 */
package com.bramero.vwechat.managecompany.view.impl;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.common.glide.CommonGlide;
import com.bramero.vwechat.managecompany.bean.ContactLocalNumBean;
import com.bramero.vwechat.managecompany.view.adpter.ContactNumAdapter;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.view.DefaultHeadUtil;

import java.util.ArrayList;
import java.util.List;

public class LocalContactDetailActivity extends BaseActivity {

	private ListView numberList;

	/**
	 * Filled by initViews, which has to finish before onCreate checks its size and passes it to
	 * the adapter.
	 */
	private final List numbers = new ArrayList();

	private ContactNumAdapter numberAdapter;

	/**
	 * Ends up holding the last number the cursor returned, or stays null when the contact has no
	 * phone rows.
	 */
	private String phoneNumber;

	private void initViews() {
		findViewById(R.id.a_topbar_left_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LocalContactDetailActivity.this.finish();
			}
		});
		String phoneNum = "";
		Uri uri = Phone.CONTENT_URI;
		// A null projection returns every column of each matching row.
		String[] projection = null ;
		String id = getIntent().getStringExtra("id") ;
		String selection = "contact_id=?";
		// String.valueOf turns a missing extra into the text "null" rather than passing a null
		// argument.
		String[] selectionArgs = { String.valueOf(id) };
		String sortOrder = "sort_key COLLATE LOCALIZED asc";
		Cursor phone = getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
		while (phone.moveToNext()) {
			// data1 holds the number and data2 holds the numeric type code, which
			// getTypeLabelResource turns into a label string resource.
			int donotCareIdx = phone.getColumnIndex("data1");
			int phoneType = phone.getColumnIndex("data2");
			int labelRes = Phone.getTypeLabelResource(phone.getInt(phoneType));
			phoneNum = phone.getString(donotCareIdx);
			// Both separators are removed, so "123-456 7890" becomes "1234567890".
			phoneNum = phoneNum.replaceAll(" ", "");
			phoneNum = phoneNum.replace("-", "");
			numbers.add(new ContactLocalNumBean(phoneNum,getString(labelRes)));
			// Overwritten on every row, so only the final row's number is kept after the loop.
			this.phoneNumber = phoneNum;
		}
		phone.close();
		((TextView) findViewById(R.id.a_topbar_title_text)).setText(getString(R.string.personal_detail_title));
		findViewById(R.id.a_topbar_right_btn).setVisibility(View.GONE);
		String name = getIntent().getStringExtra("name");
		((TextView) findViewById(R.id.name1)).setText(name == null ? "" : name);
		((TextView) findViewById(R.id.name2)).setText(getString(R.string.mobile_label));
		// INVISIBLE rather than GONE, so the mobile label keeps its space in the layout when there
		// is no number.
		if (TextUtils.isEmpty(phoneNumber)) {
			findViewById(R.id.name2).setVisibility(View.INVISIBLE);
		}
		((TextView) findViewById(R.id.tel)).setText(phoneNumber != null ? phoneNumber : "");
		numberList = findViewById(R.id.localnum_lv);
		numberAdapter = new ContactNumAdapter();
		numberAdapter.setContextAndCallType(LocalContactDetailActivity.this, getIntent().getStringExtra("type"));
		numberAdapter.setActivityAndAccount(LocalContactDetailActivity.this, name);
		numberList.setAdapter(numberAdapter);
		// A non-empty photoUrl is loaded as a circular image. Otherwise the default avatar is
		// drawn from the number and name.
		if (getIntent().getStringExtra("photoUrl") != null && !getIntent().getStringExtra("photoUrl").isEmpty()) {
			CommonGlide.getDefault().loadCircle(getIntent().getStringExtra("photoUrl"))
					.into(((ImageView) findViewById(R.id.head_ico)));
		} else {
			DefaultHeadUtil.getInstance().showHeadWithName(phoneNumber, name, findViewById(R.id.head_ico));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_contact_detail);
		initViews();
		// An empty result hides the whole number section, but the empty list is still handed to
		// the adapter.
		if (numbers.size() < 1) {
			findViewById(R.id.tel_layout).setVisibility(View.GONE);
		}
		numberAdapter.setContactList(numbers);
	}
}
