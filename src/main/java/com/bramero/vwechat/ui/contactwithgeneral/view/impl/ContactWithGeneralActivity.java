/*
 * Runs a contact picker screen whose settings all come from a static ContactsBuilder that start
 * stores just before launching; onCreate finishes at once when none is set. initViews copies the
 * builder's flags into selectMode, which the bit-test helpers read to pick single-pick,
 * preset-selection or redirect behaviour, and links two RecyclerView adapters so that selection
 * changes in the member list refresh the horizontal selected strip and removals from the strip
 * unselect members. A local broadcast receiver updates both adapters when a search screen returns
 * picks, and can close the screen. Clicks go to the presenter, loadEnterpriseData fills the map
 * behind an expandable enterprise list whose height is recomputed on every expand or collapse, and
 * onDestroy clears the shared builder, stops the executor and unregisters the receiver.
 */
package com.bramero.vwechat.ui.contactwithgeneral.view.impl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.common.search.CommonSearchLayout;
import com.bramero.vwechat.entity.EnterpriseInfo;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.contactwithgeneral.presenter.ContactWithGeneralPresenter;
import com.bramero.vwechat.ui.contactwithgeneral.presenter.IContactWGpresenter;
import com.bramero.vwechat.ui.contactwithgeneral.view.IContactWGeneralView;
import com.bramero.vwechat.ui.contactwithgeneral.view.IGeneralMemberChangeListener;
import com.bramero.vwechat.ui.contactwithgeneral.view.IGeneralMemberDeletedListener;
import com.bramero.vwechat.ui.contactwithgeneral.view.IOneSelectListener;
import com.bramero.vwechat.ui.contactwithgeneral.view.ItemExplandListener;
import com.bramero.vwechat.ui.im.work.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ContactWithGeneralActivity extends BaseActivity implements IContactWGeneralView, View.OnClickListener {
	private GeneralAdapter memberAdapter;
	private GeneralSelectedAdapter selectedAdapter;
	private int selectMode;
	private TextView chatEntrance;
	private TextView groupEntrance;
	private TextView  titleView;
	private RecyclerView memberList;
	private RecyclerView selectedList;
	private IContactWGpresenter presenter;
	/**
	 * Shared between the static start method and the instance: set before the activity launches,
	 * read in onCreate and initViews, and nulled in onDestroy.
	 */
	private static ContactsBuilder contactsBuilder;
	private TextView commitButton;
	/**
	 * Passes a new list holding the member adapter's current selection rather than the adapter's
	 * own list object, so the strip and the count label change with every toggle.
	 */
	private final IGeneralMemberChangeListener memberChangeListener = new IGeneralMemberChangeListener() {
		@Override
		public void onMemberChanged() {
			List<WeixinInfo> selected = memberAdapter.getSelectedList();
			List<WeixinInfo> tobeAdd = new ArrayList<WeixinInfo>();
			tobeAdd.addAll(selected);
			setSelectedMembers(tobeAdd);
		}
	};
	/**
	 * Keeps the two adapters in step when a member is removed from the strip.
	 */
	private final IGeneralMemberDeletedListener memberDeletedListener = new IGeneralMemberDeletedListener() {
		@Override
		public void onMemberDeleted(WeixinInfo weixinInfo) {
			memberAdapter.removeSelected(weixinInfo);

		}
	};
	private LocalBroadcastManager localBroadcastManager;
	private IntentFilter receiverFilter;
	private LocalReceiver localReceiver;

	private void initViews() {
		if (contactsBuilder == null) {
			finish();
		} else {
			// Every isXxx helper tests a bit of this copy of the builder's flags.
			selectMode = contactsBuilder.flags;
		}
		editButton = findViewById(R.id.btn_edit);
		headLayout = findViewById(R.id.contact_head_layout);
		headLayout.setOnClickListener(this);
		memberList = findViewById(R.id.general_members);
		selectedList = findViewById(R.id.general_select_members);
		CommonSearchLayout searchLayout = findViewById(R.id.search_layout);
		// The text and voice search listeners differ only in the "show_voice" extra; both relaunch
		// the builder with the ids from getAddedMembers.
		searchLayout.setInputListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				contactsBuilder.putExtra("ForceSeaech", true);
				contactsBuilder.putExtra("show_voice", false);
				contactsBuilder.launch(activityContext, getAddedMembers());
			}
		});
		searchLayout.setVoiceListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				contactsBuilder.putExtra("ForceSeaech", true);
				contactsBuilder.putExtra("show_voice", true);
				contactsBuilder.launch(activityContext, getAddedMembers());

			}
		});

		chatEntrance = findViewById(R.id.chat_entrance);
		groupEntrance = findViewById(R.id.group_entrance);

		// The null check comes first because unboxing a missing extra to boolean would throw a
		// NullPointerException.
		if (contactsBuilder.getExtra("needChat") != null && (boolean) contactsBuilder.getExtra("needChat")) {
			chatEntrance.setVisibility(View.VISIBLE);
		}

		if (contactsBuilder.getExtra("needGroup") != null && (boolean) contactsBuilder.getExtra("needGroup")) {
			groupEntrance.setVisibility(View.VISIBLE);
			findViewById(R.id.startForpCompany).setVisibility(View.VISIBLE);
		}
		commitButton = findViewById(R.id.commit_Btn);
		memberAdapter = new GeneralAdapter();
		// When the extra is absent the adapter keeps its own default.
		Object isEmail = contactsBuilder.getExtra("isEmail");
		if (isEmail != null) {
			memberAdapter.setShowEmail((Boolean) isEmail);
		}
		memberAdapter.setContactsBuilder(contactsBuilder);
		selectedAdapter = new GeneralSelectedAdapter();
		memberList.setLayoutManager(new LinearLayoutManager(this));
		memberList.setNestedScrollingEnabled(false);
		selectedList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		selectedList.setNestedScrollingEnabled(false);

		selectedAdapter.setDeletedListener(memberDeletedListener);
		memberAdapter.setGeneralMemberChanged(memberChangeListener);

		memberList.setAdapter(memberAdapter);
		memberList.setFocusable(false);
		selectedList.setAdapter(selectedAdapter);

		// Single pick (bit 1) turns on pick mode and hides the opt view; group-member mode seeds
		// both adapters from presetSelected; any other select mode seeds them from selectedMembers
		// through the refresh methods instead.
		if (isSelectMode()) {
			if (isSingleSelect()) {
				memberAdapter.setOneSelectListener(oneSelectListener);
				memberAdapter.setPickMode(true);
				findViewById(R.id.opt).setVisibility(View.GONE);
			} else if (isGroupMemberMode()) {
				List<WeixinInfo> presetSelect = new ArrayList<WeixinInfo>();
				List presetSelectIds = new ArrayList();
				presetSelectIds.addAll(contactsBuilder.presetSelected);
				List groupMember = new WeixinService().getGroupMemberByIds(presetSelectIds);
				presetSelect.addAll(groupMember);
				memberAdapter.addPreselected(presetSelect);
				selectedAdapter.setDefaultList(presetSelect);
			} else {
				List<WeixinInfo> presetSelect = new ArrayList<WeixinInfo>();
				List presetSelectIds = new ArrayList();
				presetSelectIds.addAll(contactsBuilder.selectedMembers);
				List groupMember = new WeixinService().getGroupMemberByIds(presetSelectIds);
				presetSelect.addAll(groupMember);
				memberAdapter.refreshSelected(presetSelect);
				selectedAdapter.refreshList(presetSelect);
			}
		} else {
			// With neither selection bit set and bit 0x10 set, the screen hands straight over to
			// the builder's own launch and closes itself.
			if (isGroupEntranceMode()) {
				contactsBuilder.launch(activityContext, null);
				finish();
			}

		}
		memberAdapter.notifyDataSetChanged();
		selectedAdapter.notifyDataSetChanged();
	}

	private void bindListeners() {
		chatEntrance.setOnClickListener(this);
		groupEntrance.setOnClickListener(this);
		commitButton.setOnClickListener(this);

		editButton.setOnClickListener(this);
	}

	private final Context activityContext = this;

	/**
	 * Measures each row of the list's flat adapter with an unspecified size, so only visible group
	 * and child rows count, and sets the height to their sum plus one divider between each pair.
	 * Example: three 40px rows with a 2px divider give 120 + 2 * 2 = 124px.
	 */
	public static void adjustListViewHeight(ExpandableListView list) {
		Adapter mAdapter = list.getAdapter();
		int totalHeight = 0;
		View mView = null;
		if (null == mAdapter) {
			return;
		}
		for (int i = 0, len = mAdapter.getCount(); i < len; i++) {
			mView = mAdapter.getView(i, null, list);
			mView.measure(0, 0);
			totalHeight += mView.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = list.getLayoutParams();
		params.height = (totalHeight + (list.getDividerHeight() * (mAdapter.getCount() - 1)));
		list.setLayoutParams(params);
	}

	/**
	 * Example: flags 0x11 make this and isSingleSelect true, but isSelectMode is then true as
	 * well, so initViews takes the single-pick branch and never reaches the group-entrance
	 * redirect.
	 */
	boolean isGroupEntranceMode() {
		return (selectMode & 0x10) != 0;
	}

	boolean isSingleSelect() {
		return (selectMode & 1) != 0;
	}

	/**
	 * Listens for the search screen's result action and for the close action; onDestroy
	 * unregisters the receiver.
	 */
	private void registerLocalReceiver() {
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		receiverFilter = new IntentFilter();
		receiverFilter.addAction("com.bramero.vwechat.ui.contact.ContactsActivity.back");
		receiverFilter.addAction("com.bramero.vwechat.ui.contactwithgeneral.view.impl.ContactWithGeneralActivity.close");
		localReceiver = new LocalReceiver();
		localBroadcastManager.registerReceiver(localReceiver, receiverFilter);
	}

	/**
	 * The builder is stored statically, not in the intent, so a second call before the first
	 * screen is created replaces the builder the first one will read.
	 */
	public static void start(Context context, ContactsBuilder builder) {
		contactsBuilder = builder;
		Intent intent = new Intent(context, ContactWithGeneralActivity.class);
		context.startActivity(intent);
	}

	@Override
	public ArrayList getAddedMembers() {
		ArrayList members = new ArrayList();
		members.addAll(selectedAdapter.getPickedIds());
		members.remove(LoginUtil.getMemberID(VWeChatApplication.getApplication()));
		List presetSelected = contactsBuilder.presetSelected;
		for (Object memberId : presetSelected) {
			members.remove(memberId);
		}

		return members;
	}

	/**
	 * The confirm label shows the count only when bit 0x400 is set.
	 */
	public void setSelectedMembers(List members) {
		selectedAdapter.refreshList(members);
		if (isShowCount()) {
			commitButton.setText(getString(R.string.confirm_with_count, members.size()));
		}
	}

	@Override
	public void setLoading(final boolean isLoading) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {

					if (isLoading && loadingDialog == null) {
						loadingDialog = new LoadingDialog(ContactWithGeneralActivity.this, R.style.dialogNeed, getString(R.string.loading_please_wait));

					}
					if (isLoading && !loadingDialog.isShowing() && loadingDialog != null) {
						loadingDialog.show();
					} else if (!isLoading && loadingDialog.isShowing() && loadingDialog != null) {
						loadingDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public ArrayList getPreSelectedMembers() {
		// Returns the ids from the selected strip's adapter.
		return selectedAdapter.getSelectedIds();
	}

	class LocalReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			switch (action) {

				case "com.bramero.vwechat.ui.contact.ContactsActivity.back": {

					// Loads the members for the returned ids and gives the strip that list and the
					// member adapter a separate copy, so the two adapters never share a list
					// object.
					ArrayList<String> result = intent.getStringArrayListExtra("selected");
					WeixinService service = new WeixinService(activityContext);
					List select = service.getGroupMemberByIds(result);
					List selectRD = new ArrayList();
					selectRD.addAll(select);
					selectedAdapter.refreshList(select);
					memberAdapter.refreshSelected(selectRD);
					if (isShowCount()) {
						commitButton.setText(getString(R.string.confirm_with_count, select.size()));
					}
				}
				break;
				// Last case, so no break is needed after finish.
				case "com.bramero.vwechat.ui.contactwithgeneral.view.impl.ContactWithGeneralActivity.close":
					finish();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.chat_entrance:
				presenter.selectGroup();
				break;
			case R.id.group_entrance:
				presenter.selectChat();
				break;
			case R.id.commit_Btn: {
				presenter.confirm();
				break;
			}
			case R.id.btn_edit:
				presenter.cancel();
				break;
			// Toggles the member list and swaps the arrow; headExpanded starts true to match the
			// list being visible at first.
			case R.id.contact_head_layout:
				if (headExpanded) {
					headExpanded = false;
					findViewById(R.id.contact_arrow).setBackground(getResources().getDrawable(R.drawable.arrow_down));
					findViewById(R.id.general_members).setVisibility(View.GONE);
				} else {
					findViewById(R.id.contact_arrow).setBackground(getResources().getDrawable(R.drawable.arrow_up));
					findViewById(R.id.general_members).setVisibility(View.VISIBLE);
					headExpanded = true;
				}
				break;
		}
	}

	@Override
	public List getSelectedMembers() {
		return selectedAdapter.getSelectedList();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_contactwithgeneral);
		super.onCreate(savedInstanceState);
		// Nothing below may run without a builder, since initViews and the presenter dereference
		// it.
		if (contactsBuilder == null) {
			finish();
			return;
		}
		titleView = findViewById(R.id.detail_title);
		titleView.setText(getString(R.string.select_contacts));
		initViews();
		bindListeners();
		// Created after initViews and bindListeners.
		presenter = new ContactWithGeneralPresenter(this, this, contactsBuilder);
		registerLocalReceiver();


		// Must run before the adapter is built, because deptMap is handed to its constructor.
		loadEnterpriseData();
		mEnterListView = (ExpandableListView) findViewById(R.id.expandablelistview);
		mEnterAdapter = new EnterpriseListAdapter(itemExpandListener, deptMap, this, this, contactsBuilder);
		Log.e("mEnterAdapter", deptMap.toString());
		mEnterListView.setAdapter(mEnterAdapter);
		// Opens the first enterprise and sizes the list to fit; group clicks are consumed by
		// returning true, so groups open and close only through itemExpandListener.
		mEnterListView.expandGroup(0);
		adjustListViewHeight(mEnterListView);
		mEnterListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

				return true;
			}
		});
		mEnterListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				adjustListViewHeight(mEnterListView);
				mEnterAdapter.notifyDataSetChanged();
			}
		});
		mEnterListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
				adjustListViewHeight(mEnterListView);
				mEnterAdapter.notifyDataSetChanged();
			}
		});
		LoginUtil.putIsSearchAll(false);
	}

	private EnterpriseListAdapter mEnterAdapter;
	private LinearLayout editButton;
	private RelativeLayout headLayout;
	/**
	 * True at start because the member list is visible until the header is tapped.
	 */
	private boolean headExpanded = true;
	private LoadingDialog loadingDialog;

	/**
	 * Expands or collapses the given group, then re-measures because the list's height is fixed by
	 * adjustListViewHeight rather than by wrap_content.
	 */
	private final ItemExplandListener itemExpandListener = new ItemExplandListener() {
		@Override
		public void onItemExpand(boolean isExpand, int position) {
			if (isExpand) {

				mEnterListView.expandGroup(position);

				adjustListViewHeight(mEnterListView);
				mEnterAdapter.notifyDataSetChanged();
			} else {
				mEnterListView.collapseGroup(position);
				adjustListViewHeight(mEnterListView);
				mEnterAdapter.notifyDataSetChanged();
			}
		}
	};
	/**
	 * Runs single-pick callbacks off the UI thread; pickLatch, with count 1, is handed to the
	 * callback only when bit 0x40 is set.
	 */
	ExecutorService executor = Executors.newFixedThreadPool(5);
	final CountDownLatch pickLatch = new CountDownLatch(1);
	private boolean finishActivity = true;
	/**
	 * Nothing happens when the builder has no callback. The callback's return value decides
	 * whether the screen closes; finishActivity starts true, so an exception in the callback still
	 * closes it.
	 */
	private final IOneSelectListener oneSelectListener = new IOneSelectListener() {
		@Override
		public void onOneSelected(WeixinInfo weixinInfo) {
			List selected = new ArrayList();
			selected.add(weixinInfo);
			if (executor != null && contactsBuilder.callback != null) {
				executor.execute(new Runnable() {
					@Override
					public void run() {

						try {
							if (isCallbackWithActivity()) {
								finishActivity = contactsBuilder.callback.processWithLatch(selected, pickLatch, activityContext);
							} else {
								finishActivity = contactsBuilder.callback.processWithLatch(selected, null, activityContext);
							}

						} catch (Exception e) {
							Log.e("ContactsPresenter", "contact pick complete, but callback has exception");
						} finally {
							if (finishActivity)
								((Activity) activityContext).finish();
						}

					}
				});
			}
		}
	};
	private ExpandableListView mEnterListView;
	ArrayList enterpriseList = null;
	ArrayList tempEnterpriseList = new ArrayList();
	Map deptMap = null;

	/**
	 * Builds deptMap from the enterprise list returned by LoginUtil.
	 */
	public void loadEnterpriseData() {
		List<EnterpriseInfo> entList = LoginUtil.parseEnterpriseInfo(null);
		enterpriseList = new ArrayList();
		enterpriseList.clear();
		tempEnterpriseList.clear();
		enterpriseList.addAll(entList);
		// drop enterprises whose corp id appears earlier in the list
		for (int j = 0; j < enterpriseList.size() - 1; j++) {
			// Walks i downwards so that a removal does not shift indices still to be checked.
			// Example: corp ids [A, B, A, C, B] become [A, B, C, B] after j = 0 and [A, B, C]
			// after j = 1.
			for (int i = enterpriseList.size() - 1; i > j; i--) {
				if (((EnterpriseInfo) enterpriseList.get(i)).getCorpId().equals(((EnterpriseInfo) enterpriseList.get(j)).getCorpId())) {
					enterpriseList.remove(i);
				}
			}

		}

		// Keeps only the first enterprise whose corp id equals the current one; if none matches,
		// enterpriseList ends empty and deptMap has no entries.
		String currentCorpId = LoginUtil.getCorpID();
		for (int i = 0; i < enterpriseList.size(); i++) {
			EnterpriseInfo tempInfo = (EnterpriseInfo) enterpriseList.get(i);
			if (tempInfo.getCorpId().equals(currentCorpId)) {  //判断当前的企业是否是已经选中了的企业
				tempEnterpriseList.add(tempInfo);
				enterpriseList.remove(tempInfo);
				break;
			}
		}
		enterpriseList.clear();
		enterpriseList.addAll(tempEnterpriseList);
		tempEnterpriseList.clear();
		deptMap = new HashMap();

		List parents;
		// For each kept enterprise, scans the unfiltered entList, duplicates included, for entries
		// with the same corp id and takes element 1 of each member's getAllSuperDeptbyMemberID
		// result when it has more than one. The results are then deduplicated with contains, which
		// uses equals.
		for (int i = 0; i < enterpriseList.size(); i++) {
			List<BaseContactBean> move = new ArrayList<BaseContactBean>();
			for (int j = 0; j < entList.size(); j++) {
				if (((EnterpriseInfo) enterpriseList.get(i)).getCorpId().equals(entList.get(j).getCorpId())) {
					parents = new WeixinService(activityContext).getAllSuperDeptbyMemberID(entList.get(j).getMemberID());
					if (parents.size() > 1) {
						move.add((BaseContactBean) parents.get(1));
					}
				}
			}
			List<BaseContactBean> temp = new ArrayList<BaseContactBean>();
			for (int k = 0; k < move.size(); k++) {
				if (!temp.contains(move.get(k))) {
					temp.add(move.get(k));
				}
			}
			deptMap.put(enterpriseList.get(i), temp);
		}
	}

	boolean isSelectMode() {
		return (selectMode & 1) != 0 || (selectMode & 2) != 0;
	}

	boolean isShowCount() {
		return (selectMode & 0x400) != 0;
	}

	boolean isCallbackWithActivity() {
		return (selectMode & 0x40) != 0;
	}

	boolean isGroupMemberMode() {
		return (selectMode & 0x8000) != 0;
	}

	/**
	 * Clears the builder's callback, lists and flags before dropping the static reference, so the
	 * next start gets a clean builder. localBroadcastManager is null only when onCreate returned
	 * early, and then no receiver was registered; otherwise the notice goes out before the
	 * receiver is removed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (contactsBuilder != null) {
		contactsBuilder.setPresetContacts(null);
		contactsBuilder.setChatEntity(null);
		contactsBuilder.setCallback(null);
		contactsBuilder.setSelectedMembers(null);
		contactsBuilder.setItemProvider(null);
		contactsBuilder.setPresetSelected(null);
		contactsBuilder.setPresetContacts(null);
		contactsBuilder.flags = 0;
		contactsBuilder = null;
		}
		executor.shutdown();
		executor = null;
		if (localBroadcastManager == null) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction("com.bramero.vwechat.ui.contact.ContactsActivity");
		localBroadcastManager.sendBroadcast(intent);
		localBroadcastManager.unregisterReceiver(localReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			presenter.cancel();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void showMembers(List weixinInfos) {
		memberAdapter.setData(weixinInfos);
	}

}
