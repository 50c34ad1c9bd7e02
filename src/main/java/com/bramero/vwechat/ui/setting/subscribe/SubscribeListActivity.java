/*
 * Shows the signed-in member's subscribable system apps in a pinned-section list with a letter
 * index bar, falling back to a "no result" layout when nothing is available. onCreate reads the
 * member's cached system-app JSON. If that cache is empty and no fetch is flagged as running, it
 * downloads the app lists on a background thread, caches them and then builds the items.
 * loadSubscribeItems turns sysAppJson into entries in itemList and sends message 1 to
 * refreshHandler, which swaps in a fresh adapter. itemList, sectionList, sysAppJson and customerId
 * are shared between the UI thread, the fetch thread and the lifecycle callbacks.
 */
package com.bramero.vwechat.ui.setting.subscribe;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.serverno.EnterpriseAppActivity;
import com.bramero.vwechat.ui.im.serverno.model.AppInfo;
import com.bramero.vwechat.ui.im.serverno.util.SNSharedUtil;
import com.bramero.vwechat.ui.im.serverno.util.ServiceNoUtil;
import com.bramero.vwechat.ui.setting.subscribe.adapter.SubscribeListAdapter;
import com.bramero.vwechat.ui.setting.subscribe.util.Item;
import com.bramero.vwechat.ui.setting.subscribe.util.SubscribeUtil;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.util.widget.PinnedSectionListView;
import com.bramero.vwechat.util.widget.QuickAlphabeticBar;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SubscribeListActivity extends BaseActivity {

	PinnedSectionListView pinnedListView;
	SubscribeListAdapter adapter;
	/**
	 * Kept as one list instance handed to each adapter; loadSubscribeItems clears and refills it
	 * in place rather than replacing it.
	 */
	List itemList;
	List sectionList;
	LinearLayout addLayout;
	Button addButton;
	ACache cache;
	/**
	 * Holds the cached "<memberId>_SYSAPPLIST" JSON; an empty string means there is nothing to
	 * show, and loadSubscribeItems then returns without touching the list.
	 */
	String sysAppJson;
	String customerId;
	private QuickAlphabeticBar alphabeticBar; // 右边字母表控件
	private RelativeLayout contentLayout; // 中间显示的主要layout,包括listview+整个右边的侧导航条
	private LinearLayout noResultLayout; // 无搜索结果时页面文字以及图片的layout

	public SubscribeListActivity() {
		super();
		itemList = new ArrayList();
		sectionList = new ArrayList();
		sysAppJson = "";
		customerId = "";
	}

	/**
	 * Only downloads when "<memberId>_CORPAPPLIST" is missing from the cache. The thread fills the
	 * corp, system and customer caches, refreshes the service-number data, then sets sysAppJson
	 * and rebuilds the items.
	 */
	private void fetchAppListIfNeeded() {
		final ACache cache = ACache.get(this);
		String localAppList = cache.getAsString(LoginUtil.getMemberID(getApplicationContext()) + "_CORPAPPLIST");
		if (StringUtils.isEmpty(localAppList)) {
			Thread thread = new Thread(new Runnable() {

				public void run() {

					// Marks a fetch as running on the application object, so onCreate in another
					// instance skips starting a second one; every path below clears it again.
					VWeChatApplication.getInstance().setCorpAppList(true);

					// 加载企业应用列表
					Object postParam = new HashMap();
					((Map) postParam).put("memberId", LoginUtil.getMemberID(ctx));
					((Map) postParam).put("corpId", cache.getAsString("ENTERPRISE_INFO"));
					String postUrl = (new StringBuilder(
							URLConnect.getUrl(VWeChatApplication.getApplication())))
					.append("biSquare.do?act=getAppInfoList").toString();
					String reqCorpAppList = URLClientUtil.post((Map) postParam, postUrl);
					// An empty reply ends the thread here after clearing the flag, without calling
					// loadSubscribeItems, so the screen keeps what it already showed.
					if ("".equals(reqCorpAppList)) {
						VWeChatApplication.getInstance().setCorpAppList(false);
						return;
					}
					try {
						Object corpAppJSON = new JSONObject(reqCorpAppList);
						// Only result 200 writes the caches; any other code leaves them untouched
						// and falls through to the finally block and the reload below.
						if (((JSONObject) corpAppJSON).getInt("result") == 200) {
							cache.put((new StringBuilder(String.valueOf(LoginUtil.getMemberID(getApplicationContext())))).append("_CORPAPPLIST").toString(),
									((JSONObject) corpAppJSON).getJSONObject("appInfo").toString());
							cache.put((new StringBuilder(String.valueOf(LoginUtil.getMemberID(getApplicationContext())))).append("_SYSAPPLIST").toString(),
									((JSONObject) corpAppJSON).getJSONObject("systemAppInfo").toString());
							cache.put((new StringBuilder(String.valueOf(LoginUtil.getMemberID(getApplicationContext())))).append("_CUSTOMERINFO").toString(),
									((JSONObject) corpAppJSON).getJSONObject("customerInfo")
									.toString());
							// The shared store is cleared first, then loaded from the corp list
							// (flag true) and afterwards from the system list (flag false).
							SNSharedUtil sharedUtil = new SNSharedUtil(getApplicationContext());
							sharedUtil.clear();
							ServiceNoUtil.loadAppInfoList(cache.getAsString((new StringBuilder(
									String.valueOf(LoginUtil.getMemberID(getApplicationContext()))))
									.append("_CORPAPPLIST").toString()),
									LoginUtil.getMemberID(getApplicationContext()), true);
							ServiceNoUtil.loadAppInfoList(cache.getAsString((new StringBuilder(
									String.valueOf(LoginUtil.getMemberID(getApplicationContext()))))
									.append("_SYSAPPLIST").toString()),
									LoginUtil.getMemberID(getApplicationContext()), false);
							MessageManager messageManager = MessageManager
									.getInstance(getApplicationContext());
							String sysAppList = cache.getAsString((new StringBuilder(
									String.valueOf(LoginUtil.getMemberID(getApplicationContext()))))
									.append("_SNINFO").toString());
							List chatListInfos = messageManager.getAllSNByType(LoginUtil
									.getMemberID(getApplicationContext()));
							// Each stored service-number chat whose list ID does not occur as a
							// substring of the cached "_SNINFO" string is deleted; with three
							// chats and only two IDs present, one deletion happens.
							for (int k = 0; k < chatListInfos.size(); k++) {
								if (!sysAppList.contains(((ChatListInfo) chatListInfos.get(k))
										.getListID())) {
									ServiceNoUtil.deleteServiceNo(((ChatListInfo) chatListInfos
											.get(k)).getListID(), getApplicationContext());
								}
							}
						}
					} catch (Exception e) {
					} finally {
						VWeChatApplication.getInstance().setCorpAppList(false);
					}
					String fetchedSysApps = cache.getAsString((new StringBuilder(
							String.valueOf(LoginUtil.getMemberID(getApplicationContext()))))
							.append("_SYSAPPLIST").toString());
					// Only a non-empty cached system list replaces sysAppJson; otherwise it stays
					// "" and the next call returns at once.
					if (!StringUtils.isEmpty(fetchedSysApps)) {
						sysAppJson = fetchedSysApps;
					}
					// Runs on this worker thread; the visible change happens only when
					// refreshHandler processes the message it sends.
					loadSubscribeItems();
				}

			});
			thread.start();
		}
	}

	/**
	 * Needs initViews to have run first, because the adapter and the index bar use pinnedListView
	 * and alphabeticBar.
	 */
	private void setupAdapter() {
		adapter = new SubscribeListAdapter(this, pinnedListView, sectionList, itemList,
				alphabeticBar);
		pinnedListView.setAdapter(adapter);
		setupAlphabeticBar();
	}

	private void bindClickListeners() {
		findViewById(R.id.ll_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}

		});
		addLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(SubscribeListActivity.this,
						EnterpriseAppActivity.class);
				intent.putExtra("corpId", "-1");
				startActivity(intent);
			}

		});
		addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(SubscribeListActivity.this,
						EnterpriseAppActivity.class);
				intent.putExtra("corpId", "-1");
				startActivity(intent);
			}

		});
	}

	/**
	 * Created in a field initializer without a looper argument, so it is bound to the thread that
	 * constructs the activity. Message 1 can therefore be sent from the fetch thread.
	 */
	private final Handler refreshHandler = new Handler() {

		public void handleMessage(Message msg) {

			if (msg.what == 1) {

				// With items present, a new adapter is built over the refilled lists and the index
				// bar is wired to it again. When both lists are empty, only the no-result layout
				// is shown.
				if (sectionList.size() > 0 || itemList.size() > 0) {
					contentLayout.setVisibility(View.VISIBLE);
					noResultLayout.setVisibility(View.GONE);

					adapter = new SubscribeListAdapter(SubscribeListActivity.this, pinnedListView,
							sectionList, itemList, alphabeticBar);
					pinnedListView.setAdapter(adapter);
					setupAlphabeticBar();
				} else {
					contentLayout.setVisibility(View.GONE);
					noResultLayout.setVisibility(View.VISIBLE);
				}
			}
		};

	};

	private void initViews() {
		pinnedListView = (PinnedSectionListView) findViewById(R.id.lv_list);
		addLayout = (LinearLayout) findViewById(R.id.ll_add);
		addButton = (Button) findViewById(R.id.login_add);
		contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
		noResultLayout = (LinearLayout) findViewById(R.id.ll_noresult);
		// 列头不显示阴影
		pinnedListView.setShadowVisible(false);

		// 右边字母导航条
		alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);

	}

	// 设置右边导航条控件
	private void setupAlphabeticBar() {

		alphabeticBar.init(this);

		alphabeticBar.setListView(pinnedListView);

		// The bar's height is 0 until its first layout pass, so the height is read once in the
		// listener, which removes itself before handing the value to setHight.
		alphabeticBar.getViewTreeObserver().addOnGlobalLayoutListener(

		new ViewTreeObserver.OnGlobalLayoutListener() {

			public void onGlobalLayout() {
				alphabeticBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int h = alphabeticBar.getHeight();
				alphabeticBar.setHight(h);
			}

		});

		alphabeticBar.setVisibility(View.VISIBLE);
	}

	/**
	 * For example, with three apps in sysAppJson and one of their IDs in delAPPList, addItem is
	 * called twice. itemList then becomes a copy of the application's byItemList after the
	 * customer's own item is removed.
	 */
	void loadSubscribeItems() {
		if (StringUtils.isEmpty(sysAppJson)) {
			return;
		}
		List tempList = new ArrayList();
		tempList.clear();
		tempList.addAll(ServiceNoUtil.parseAppInfoList(sysAppJson, LoginUtil.getMemberID(this),
				false));
		for (int k = 0; k < tempList.size(); k++) {
			AppInfo appInfo = (AppInfo) tempList
					.get(k);
			if (!VWeChatApplication.getInstance().delAPPList.contains(appInfo.getAppId())) {
				SubscribeUtil.addItem(new Item(appInfo.getAppName(), appInfo.getAppId(), appInfo
						.getType(), appInfo.getAppLogo(), appInfo.getAppSrc()));
			}
		}
		itemList.clear();
		// Runs before the copy, so the entry matching the logged-in customer ID never reaches
		// itemList; customerId is never null here because onCreate replaces null with "".
		SubscribeUtil.removeItem(customerId);
		itemList.addAll(VWeChatApplication.getInstance().byItemList);
		refreshHandler.sendEmptyMessage(1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscribe_list);
		cache = ACache.get(this);
		sysAppJson = cache.getAsString((new StringBuilder(String.valueOf(LoginUtil.getMemberID(this))))
				.append("_SYSAPPLIST").toString());
		if (StringUtils.isEmpty(sysAppJson)) {
			sysAppJson = "";
		}
		// Fetches only when nothing is cached and no other fetch is flagged as running; otherwise
		// the list is built from the cached JSON in onStart.
		if (StringUtils.isEmpty(sysAppJson) && !VWeChatApplication.getInstance().isCorpAppList()) {
			fetchAppListIfNeeded();
		}
		customerId = LoginUtil.getCustomerID(this);
		if (customerId == null) {
			customerId = "";
		}
		// Views must be looked up before the listeners and the adapter use them.
		initViews();
		bindClickListeners();
		setupAdapter();
	}

	@Override
	protected void onRestart() {
		// onStart follows onRestart, so coming back from the stopped state runs loadSubscribeItems
		// here and again in onStart, each time from the same sysAppJson.
		loadSubscribeItems();
		super.onRestart();
	}

	@Override
	protected void onStart() {
		// Rebuilds the list on every start, so changes made in the add screen are picked up when
		// the user returns.
		loadSubscribeItems();
		super.onStart();
	}
}
