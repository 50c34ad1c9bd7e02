/*
 * Shows the phone's local contacts in a list with an alphabet bar and a search box that keeps a
 * history. onCreate wires the views, asks LocalContactOp to load local contacts, and then creates
 * LocalContactPresenter, which sends data back through the ILocalContactView callbacks. The list
 * view switches between two adapters: showHistory attaches searchHistoryAdapter and hides the
 * alphabet bar, while showQuery and clear put contactAdapter back. A back press first tries to end
 * an active search and only leaves the screen if no search was open.
 */
package com.bramero.vwechat.managecompany.view.impl;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.addressbook.bean.LocalContactOp;
import com.bramero.vwechat.common.OnItemClick;
import com.bramero.vwechat.common.search.CommonSearchLayout;
import com.bramero.vwechat.common.search.SearchHistoryListAdpter;
import com.bramero.vwechat.common.search.SearchHistoryView;
import com.bramero.vwechat.common.search.SearchWithHistoryPresenter;
import com.bramero.vwechat.common.search.SearchWithHistoryPresenterImpl;
import com.bramero.vwechat.common.search.TextViewHighLightUtil;
import com.bramero.vwechat.managecompany.bean.ContactLocationBean;
import com.bramero.vwechat.managecompany.model.IQuickListener;
import com.bramero.vwechat.managecompany.presenter.ILocalContactPresenter;
import com.bramero.vwechat.managecompany.presenter.impl.LocalContactPresenter;
import com.bramero.vwechat.managecompany.view.ILocalContactView;
import com.bramero.vwechat.ui.BaseActivity;

import java.util.List;

public class LocalContactActivity extends BaseActivity implements ILocalContactView, View.OnClickListener, IQuickListener,
		AdapterView.OnItemClickListener, SearchHistoryView, OnItemClick {

	private ListView contactList;

	private QuickAlphabeticBar quickAlphaBar;

	private ContactAdapter contactAdapter;

	private ILocalContactPresenter presenter;

	private CommonSearchLayout searchLayout;

	/**
	 * Built when the field is initialised, so it already exists when initViews gives it to
	 * searchLayout as the search listener and when onBackPressed asks it to end.
	 */
	private final SearchWithHistoryPresenter searchPresenter = new SearchWithHistoryPresenterImpl(this, "search_history_local_content");

	private final SearchHistoryListAdpter searchHistoryAdapter = new SearchHistoryListAdpter(this);

	/**
	 * Shared with contactAdapter: showQuery sets the pattern to the query, and clear resets it to
	 * the empty string.
	 */
	private final TextViewHighLightUtil highlightUtil = new TextViewHighLightUtil();

	private void initViews() {
		contactList = findViewById(R.id.contact_list);
		quickAlphaBar = findViewById(R.id.quick_alpha);
		searchLayout = findViewById(R.id.search_layout);
		findViewById(R.id.ll_upadte_tv).setVisibility(View.GONE);
		((TextView) findViewById(R.id.a_topbar_title_text)).setText(R.string.phone_contact);
		// Assigned inside the call so the adapter exists before setHighlighter is called on it two
		// lines below.
		contactList.setAdapter(contactAdapter = new ContactAdapter());
		contactList.setOnItemClickListener(this);
		contactAdapter.setHighlighter(highlightUtil);
		findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
		searchLayout.setSearchListener(searchPresenter);
		searchLayout.setInputListener(searchInputListener);
		searchLayout.setVoiceListener(searchInputListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.a_topbar_left_btn:
				onBackPressed();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// A true result from end() means an open search used up the back press, so the activity
		// stays open.
		if (searchPresenter.end()) return;
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_contact);
		initViews();
		// Local contacts are loaded before the presenter is constructed.
		LocalContactOp.getInstance(this).initLocalContacts();
		presenter = new LocalContactPresenter(this);
	}

	@Override
	public void showMessage(String message) {

	}

	@Override
	public void onCancel() {
		cancelSearch();
	}

	public void cancelSearch(){
	}

	@Override
	public void onConfirm(String letter) {
		presenter.selectContact(letter);
	}

	@Override
	public void showQuery(String query) {
		// The pattern is set before the search runs, so matching text is highlighted in the
		// results. The contact adapter is re-attached because showHistory may have replaced it.
		highlightUtil.setPattern(query);
		contactList.setAdapter(contactAdapter);
		presenter.searchContacts(query);
	}

	@Override
	public String getQuery() {
		return searchLayout.getText().toString();
	}

	@Override
	public void showPhoneNumbers(String[] numbers) {
		quickAlphaBar.setAlphabet(this, numbers);
	}

	@Override
	public void setContactList(List list) {
		contactAdapter.setContacts(list);
	}

	@Override
	public void showHistory(List list) {
		// Only the attached adapter changes: contactAdapter keeps its contacts, so showQuery or
		// clear can bring them back.
		searchHistoryAdapter.setItems(list);
		quickAlphaBar.setVisibility(View.GONE);
		contactList.setAdapter(searchHistoryAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The current query is recorded into history before the tapped position goes to the
		// presenter. The position refers to whichever adapter is attached at that moment.
		searchPresenter.record();
		presenter.onTabChanged(position);
	}

	@Override
	public void setSelectedPosition(int position) {
		contactList.setSelection(position);
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public ContactLocationBean getContactLocation(int position) {
		return contactAdapter.getItem(position);
	}

	@Override
	public void onItemClick2(Object item) {
		// If a history item is not a CharSequence, the cast throws, the exception is printed, and
		// the search text stays unchanged.
		try {
			searchLayout.setText((CharSequence) item);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used for both text and voice input clicks, so either one starts search mode through the
	 * search presenter.
	 */
	private final View.OnClickListener searchInputListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				searchPresenter.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void clear() {
		// Undoes what showQuery and showHistory changed: the highlight pattern, the input, the
		// hidden alphabet bar and the attached adapter.
		highlightUtil.setPattern("");
		searchLayout.clearInput();
		quickAlphaBar.setVisibility(View.VISIBLE);
		contactList.setAdapter(contactAdapter);
	}
}
