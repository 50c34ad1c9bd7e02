/*
 * Shows a browsable contact directory: a root level of organisations plus two synthetic rows,
 * deeper folder levels reached through a navigation stack, a debounced keyword search, and a "top
 * contacts" list built from preferences and then refreshed from the server. Where the user is
 * lives in navigationStack, and the visible rows live in currentList; each reload path hands them
 * to the one ContactsAdapter. The search field belongs to the parent activity, so this activity
 * must run hosted inside one. State changes go out as broadcasts with a "type" extra, commands
 * come in through Broad, and background work runs on single-thread executors that post back to the
 * main looper.
 */
package com.bramero.vwechat.ui.address.weixin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.contact.personaldetail.view.PersonalDetailActivity;
import com.bramero.vwechat.ui.address.weixin.adpter.AddressNavigationView;
import com.bramero.vwechat.ui.address.weixin.adpter.ContactsAdapter;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.SharePreferenceUtil;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WeixinAddressActivity extends Activity {
	private IntentFilter intentFilter;
	private Broad broadReceiver;
	private EditText searchEditText;
	public ListView listView;
	RelativeLayout totalLayout;
	/**
	 * Top contacts shared with the adapter; filled from stored ids, then replaced by the server
	 * list, and indexed by position in confirmDeleteContact.
	 */
	private final List contacts = new ArrayList();
	private ContactsAdapter contactsAdapter;
	LoadingDialog loadingDialog;
	/**
	 * Bottom entry is the root placeholder with id "1" that refreshNavigation pushes when the
	 * stack is empty; the top entry is the level on screen, and size 1 means root.
	 */
	Stack navigationStack = new Stack();
	/**
	 * Reassigned by each loader rather than only mutated, so every path must pass the new list to
	 * the adapter again; item clicks index into it, so it must match the adapter's order.
	 */
	List currentList = new ArrayList();
	WeixinService weixinService = new WeixinService();
	/**
	 * Written on a worker thread in fetchTotalCountAsync and read on the main thread by the 1001
	 * command.
	 */
	int totalCount = 0;
	boolean inSearchMode = false;
	TimerTask searchTimerTask;
	Timer searchTimer;
	private AddressNavigationView navigationView;
	/**
	 * what 0 puts the count from arg1 into the search hint; what 1 is the debounced search tick
	 * posted by MyTimetask.
	 */
	private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				searchEditText.setHint(getString(R.string.search_contacts_hint, msg.arg1));
				break;

			case 1:
				// An empty field restores the current folder level instead of searching for an
				// empty keyword.
				if (searchEditText.getText().length() == 0) {
					reloadCurrentLevel();
				} else {
					searchContacts(searchEditText.getText().toString());
				}
				// Cancelling the fired timer ends its background thread; a new Timer is created
				// per keystroke.
				if (searchTimer != null) {
					searchTimer.cancel();
				}
				if (searchTimerTask != null) {
					searchTimerTask.cancel();
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Seeds the root placeholder if needed and updates the breadcrumb; at root it also reloads top
	 * contacts and broadcasts type 16, deeper it shows the breadcrumb and broadcasts type 17 with
	 * the corp id.
	 */
	private void refreshNavigation(String corpId) {
		if (navigationStack.isEmpty()) {
			WeixinInfo info = new WeixinInfo();
			info.setParentId("0");
			info.setId("1");
			info.setMemberName("通讯录");
			navigationStack.add(info);
		}
		navigationView.setWeixinNotes(navigationStack);
		if (navigationStack.size() <= 1) {// 返回到根节点
			loadLocalAndRemoteContacts();
			Intent intentHeadWeixin = new Intent("com.bramero.voipapp9");
			intentHeadWeixin.putExtra("type", 16);
			sendBroadcast(intentHeadWeixin);
		} else {
			navigationView.setVisibility(View.VISIBLE);
			Intent intentHeadWeixin = new Intent("com.bramero.voipapp9");
			intentHeadWeixin.putExtra("type", 17);
			intentHeadWeixin.putExtra("corpId", corpId);
			sendBroadcast(intentHeadWeixin);
		}
	}

	/**
	 * Reruns the current view, then counts synchronously on the main thread, unlike
	 * fetchTotalCountAsync; broadcasts type 12 when the count is 0 and 13 otherwise.
	 */
	private void refreshContactCount() {
		String searchKey = searchEditText.getText().toString();
		if (searchKey.length() == 0) {
			reloadCurrentLevel();
		} else {
			searchContacts(searchKey);
		}
		totalCount = weixinService.getAllWeixinInfo(this);
		searchEditText.setHint(getString(R.string.search_contacts_hint, totalCount));
		if (totalCount == 0) {
			Intent intentHeadWeixin = new Intent("com.bramero.voipapp9");
			intentHeadWeixin.putExtra("type", 12);
			sendBroadcast(intentHeadWeixin);
		} else {
			Intent intentHeadWeixin = new Intent("com.bramero.voipapp9");
			intentHeadWeixin.putExtra("type", 13);
			sendBroadcast(intentHeadWeixin);
		}
	}

	private void searchContacts(String keyword) {
		navigationView.setVisibility(View.GONE);
		// Clearing first empties the list object the adapter still holds until setItems swaps in
		// the new one.
		currentList.clear();
		this.currentList = weixinService.getWeixinInfoBySearch(keyword, 0, 0, this);
		contactsAdapter.setItems(this.currentList);
		contactsAdapter.notifyDataSetChanged();
	}

	/**
	 * Id "1" is the root placeholder's id, so reloading root through this path also appends the
	 * two synthetic rows; the corp id comes from the first row, or "" when the list is empty.
	 */
	private void loadEnterpriseContacts(String enterpriseId) {
		currentList.clear();
		currentList = weixinService.getWeixinAdressByEnterId(enterpriseId, this);
		if ("1".equals(enterpriseId)) {
			currentList.add(this.createYellowPageItem());
			currentList.add(this.createTopContactsItem());
		}
		String corpID = "";
		if (currentList.size() > 0) {
			WeixinInfo weixinInfo = (WeixinInfo) currentList.get(0);
			corpID = weixinInfo.getCorpId();
		}
		contactsAdapter.setItems(currentList);
		contactsAdapter.notifyDataSetChanged();
		listView.setSelection(0);
		refreshNavigation(corpID);

	}

	/**
	 * Type 2 is not the folder type 0, so a tap on this row goes to openPersonalDetail.
	 */
	private WeixinInfo createTopContactsItem() {
		WeixinInfo info = new WeixinInfo();
		info.setType(2);
		info.setMemberName(this.getResources().getString(R.string.top_contacts));
		return info;
	}

	private WeixinInfo createYellowPageItem() {
		WeixinInfo info = new WeixinInfo();
		info.setType(3);
		info.setMemberName(this.getResources().getString(R.string.yellow_page));
		return info;
	}

	/**
	 * Each press undoes one thing, in order: search mode, then non-blank search text, then one
	 * folder level; at root it broadcasts type -1 so the receiver of that broadcast decides what
	 * happens.
	 */
	private void handleBackPress() {
		if (inSearchMode) {
			inSearchMode = false;
			refreshAll();
		} else {
			if (searchEditText.getText() != null && !"".equals(searchEditText.getText().toString().trim())) {
				// Clearing the text fires the text watcher, so the current level reloads 500 ms
				// later through the debounce.
				searchEditText.setText("");
			} else {
				if (navigationStack.size() > 1) {
					navigationStack.pop();
					reloadCurrentLevel();
				} else {
					Intent intent = new Intent("com.bramero.voipapp9");
					intent.putExtra("type", -1);
					sendBroadcast(intent);
				}
			}
		}
	}

	private void openPersonalDetail(WeixinInfo info) {
		PersonalDetailActivity.launch(this, info.getId());
	}

	/**
	 * Pushing before loading lets refreshNavigation see the new depth and take the non-root
	 * branch.
	 */
	private void enterFolder(WeixinInfo info) {
		navigationStack.add(info);
		loadEnterpriseContacts(info.getId());
	}

	private void refreshAll() {
		fetchTotalCountAsync();
		loadCorps();
	}

	private void setupListeners() {
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Type 0 rows are folders; every other type opens a person's detail, and null rows are
			// ignored.
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				WeixinInfo info = (WeixinInfo) currentList.get(position);
				if (info != null) {
					if (info.getType() == 0) {
						enterFolder(info);
					} else {
						openPersonalDetail(info);
					}
				}
			}
		});
		this.searchEditText.addTextChangedListener(new TextWatcher() {
			// Debounce: each change cancels the pending timer and schedules a new one 500 ms out,
			// so typing "a" then "b" within 500 ms gives one search for "ab".
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (searchTimer != null) {
					searchTimer.cancel();
				}
				if (searchTimerTask != null) {
					searchTimerTask.cancel();
				}
				searchTimer = new Timer();
				searchTimerTask = new MyTimetask();
				searchTimer.schedule(searchTimerTask, 500);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void initViews() {
		totalLayout = (RelativeLayout) this.findViewById(R.id.weixin_list_total);
		totalLayout.requestFocus();
		// The field lives in the parent activity's layout; getParent() is dereferenced directly,
		// so this activity must be started as a child.
		searchEditText = (EditText) this.getParent().findViewById(R.id.search_text);
		listView = (ListView) this.findViewById(R.id.lv_list);

		navigationView = (AddressNavigationView) this.findViewById(R.id.navigation);
		navigationView.setOnItemClickListener(new AddressNavigationView.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				// Pops until the stack size equals the tapped position, keeping the last popped
				// entry, then pushes it back through enterFolder. With [root, A, B], tapping 1
				// pops B and A and re-enters A; tapping the last entry does nothing.
				if (!navigationStack.isEmpty() && (position + 1) < navigationStack.size()) {
					WeixinInfo item = null;
					while (navigationStack.size() > position) {
						item = (WeixinInfo) navigationStack.pop();
					}
					enterFolder(item);
				}
			}
		});

		// Creates the adapter before setupListeners and refreshAll run.
		loadLocalAndRemoteContacts();
	}

	/**
	 * Stored ids are comma-separated and resolved locally, unknown ones skipped; the list shows at
	 * once, then the server request replaces it.
	 */
	private void loadLocalAndRemoteContacts() {
		String ids = VWeChatApplication.getInstance().getSpUtil().getGeneralContacts();
		contacts.clear();
		if (!StringUtils.isEmpty(ids)) {
			String[] memberIds = ids.split(",");
			if (memberIds != null && memberIds.length > 0) {
				for (int i = 0; i < memberIds.length; i++) {
					WeixinInfo info = weixinService.getMemberInfoDetail(memberIds[i], this);
					if (info != null) {
						contacts.add(info);
					}

				}
			}
		}
		updateAdapter();
		new GeneralContactTask().requestContacts();
	}

	/**
	 * First call builds the adapter from the current lists; later calls push both lists into it.
	 */
	private void updateAdapter() {
		if (contactsAdapter == null) {
			contactsAdapter = new ContactsAdapter(currentList, contacts, this);
			contactsAdapter.loadEnterpriseInfo();
			listView.setAdapter(contactsAdapter);
		} else {
			contactsAdapter.setItems(currentList);
			contactsAdapter.setTopContacts(contacts);
			contactsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Clearing the stack makes refreshNavigation seed the root placeholder and take the root
	 * branch, which also reloads top contacts.
	 */
	void loadCorps() {
		currentList = this.weixinService.getCorps(this);
		currentList.add(this.createYellowPageItem());
		currentList.add(createTopContactsItem());
		updateAdapter();
		navigationStack.clear();
		refreshNavigation("");
	}

	/**
	 * Each instance owns its own single-thread executor; the response is handled on the main
	 * thread.
	 */
	class GeneralContactTask {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		Handler mainHandler = new Handler(Looper.getMainLooper());

		public void requestContacts() {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					HashMap<String, String> parameters = new HashMap<String, String>();
					final String response = HttpUtil.getInstance().requestAES(parameters, "5006");
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							handleContactResponse(response);
						}
					});
				}
			});

		}

		/**
		 * Only response_code "0000" is accepted, and the body is a JSON string parsed a second
		 * time. Contacts are cleared even when the server list is empty, but stored ids are
		 * rebuilt only from a non-empty list, in server order. Members unknown locally get a row
		 * built from the JSON with the logged-in corp id. Parse errors are printed and leave what
		 * was already done.
		 */
		private void handleContactResponse(String response) {
			if (!StringUtils.isEmpty(response)) {
				try {
					JSONObject result = JSON.parseObject(response);
					if (result != null && "0000".equals(result.getString("response_code"))) {
						JSONObject body = JSON.parseObject(result.getString("response_body"));
						JSONArray jsonArray = body.getJSONArray("contactList");
						contacts.clear();
						if (jsonArray != null && jsonArray.size() > 0) {
							SharePreferenceUtil spUtil = VWeChatApplication.getInstance().getSpUtil();
							spUtil.clearGeneralContacts();
							for (int i = 0; i < jsonArray.size(); i++) {
								JSONObject jo = jsonArray.getJSONObject(i);
								String memberId = jo.getString("memId");
								if (!StringUtils.isEmpty(memberId)) {
									WeixinInfo info = weixinService.getMemberInfoDetail(memberId, WeixinAddressActivity.this);
									if (info != null) {
										contacts.add(info);
									} else {
										info = new WeixinInfo();
										info.setId(memberId);
										info.setPartName(jo.getString("partName"));
										info.setTelNum(jo.getString("telNum"));
										info.setMemberName(jo.getString("memberName"));
										info.setCorpId(LoginUtil.getCorpID());
										contacts.add(info);
									}
									spUtil.addGeneralContact(memberId);
								}
							}
						}
						updateAdapter();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * An empty stack means root; otherwise the top entry's folder is reloaded.
	 */
	protected void reloadCurrentLevel() {
		if (navigationStack.isEmpty()) {
			loadCorps();
		} else {
			WeixinInfo weixinInfo = (WeixinInfo) navigationStack.peek();
			loadEnterpriseContacts(weixinInfo.getId());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Language is applied before super.onCreate so the layout is inflated with it.
		VWeChatApplication.applySavedLanguage(this);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.weixin_list_total);
		broadReceiver = new Broad();
		intentFilter = new IntentFilter("com.bramero.WeixinAddressActivity");
		// The receiver is registered before any views exist, and is removed in onDestroy.
		registerReceiver(broadReceiver, intentFilter);
		initViews();
		setupListeners();
		refreshAll();
	}

	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(broadReceiver);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here; leaving is left to whoever handles the type -1 broadcast.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackPress();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The position indexes the top contacts list, not currentList. On confirm the id is read at
	 * click time, a request with toUserId is sent off the main thread, and on "0000" the id is
	 * removed from preferences and from the list.
	 */
	public void confirmDeleteContact(final int position) {
		AlertDialog.Builder builder = new MyAlertDialog.Builder(this.getParent());
		builder.setTitle(R.string.warm_reminder);
		builder.setMessage(R.string.confirm_delete_account_info).setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						final String id = ((WeixinInfo) contacts.get(position)).getId();
						final ExecutorService executor = Executors.newSingleThreadExecutor();
						final Handler handler = new Handler(Looper.getMainLooper());
						loadingDialog = new LoadingDialog(getParent(), R.style.dialogNeed, getParent()
								.getString(R.string.deleting));
						if (!isFinishing()) {
							loadingDialog.show();
						}
						executor.execute(new Runnable() {

							@Override
							public void run() {
								HashMap<String, String> parameters = new HashMap<String, String>();
								parameters.put("toUserId", id);
								final String result = HttpUtil.getInstance().requestAES(parameters, "5008");

								handler.post(new Runnable() {
									@Override
									public void run() {
										if (loadingDialog != null && loadingDialog.isShowing()) {
											loadingDialog.dismiss();
										}
										try {
											// A null or malformed result throws here and shows the
											// server error toast.
											JSONObject jsonObject = JSON.parseObject(result);
											if ("0000".equals(jsonObject.getString("response_code"))) {
												Toast.makeText(getParent(), R.string.delete_success, Toast.LENGTH_SHORT)
														.show();
												VWeChatApplication.getInstance().getSpUtil()
														.removeGeneralContactIfPresent(id);
												contacts.remove(position);
												updateAdapter();
											} else {
												Toast.makeText(getParent(), R.string.delete_failed, Toast.LENGTH_SHORT)
														.show();
											}
										} catch (Exception e) {
											Toast.makeText(getParent(), R.string.server_response_exception,
													Toast.LENGTH_SHORT).show();
										}
									}
								});
							}
						});
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		if (!isFinishing()) {
			builder.show();
		}
	}

	/**
	 * Counts off the main thread, passes the count to the hint through message 0, and broadcasts
	 * type 12 or 13 from the worker thread.
	 */
	void fetchTotalCountAsync() {
		final ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {

			@Override
			public void run() {
				totalCount = weixinService.getAllWeixinInfo(WeixinAddressActivity.this);
				Message message = new Message();
				message.what = 0;
				message.arg1 = totalCount;
				uiHandler.sendMessage(message);
				if (totalCount == 0) {
					Intent intentHeadWeixin = new Intent("com.bramero.voipapp9");
					intentHeadWeixin.putExtra("type", 12);
					sendBroadcast(intentHeadWeixin);
				} else {
					Intent intentHeadWeixin = new Intent("com.bramero.voipapp9");
					intentHeadWeixin.putExtra("type", 13);
					sendBroadcast(intentHeadWeixin);
				}
			}
		});
	}

	/**
	 * Dispatches on the "type" extra, default 0. A value not listed below, including -1, is
	 * treated like a back press.
	 */
	public class Broad extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int cmd = intent.getIntExtra("type", 0);

			if (cmd == 0) {
				refreshContactCount();
			} else if (cmd == 1001) {
				// Refreshes only when the visible list is empty but the count shows data exists.
				if (currentList.size() <= 0 && totalCount > 0 && contactsAdapter != null) {
					contactsAdapter.notifyDataSetChanged();
				}
			} else if (cmd == 1002) {
				updateAdapter();
			} else if (cmd == 1003) {
				if (contactsAdapter != null) {
					contactsAdapter.notifyDataSetChanged();
				}
			} else if (cmd == 1004) {
				loadLocalAndRemoteContacts();
				if (contactsAdapter != null) {
					contactsAdapter.loadEnterpriseInfo();
					contactsAdapter.notifyDataSetChanged();
				}
			} else if (cmd == 1005) { // 忽略

			} else if (cmd == 1006) { // 加载通信录根目录
				loadCorps();
			} else {
				handleBackPress();
			}
		}
	}

	/**
	 * Runs on the timer's thread and hands the search to the main thread as message 1.
	 */
	class MyTimetask extends TimerTask {
		@Override
		public void run() {
			uiHandler.sendEmptyMessage(1);
		}
	}
}
