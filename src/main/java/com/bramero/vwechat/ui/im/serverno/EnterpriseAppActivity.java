/*
 * Shows a pull-to-refresh list of enterprise apps and service accounts from the server, and lets
 * the user download, install, launch, follow or unfollow each entry. requestAppList runs
 * requestAppListData on a background task. handleAppListResult parses the JSON into appList, and
 * mainHandler then builds or refreshes the adapter and sets the footer's load state.
 * selectedPosition is set by onAppButtonClick and read by the package receiver and
 * installDownloadedApp, so both act on the last tapped row. toggleAttention posts a follow change,
 * updates local subscription caches from the reply and then reloads the list.
 */
package com.bramero.vwechat.ui.im.serverno;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.service.checkUpAddressUtil;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.applicationSequare.EyouthTools;
import com.bramero.vwechat.ui.applicationSequare.ParseJSONTools;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.serverno.adapter.EnterpriseAppAdapter;
import com.bramero.vwechat.ui.im.serverno.model.EnterpriseApp;
import com.bramero.vwechat.ui.im.serverno.util.APKSharedUtil;
import com.bramero.vwechat.ui.im.serverno.util.AppDownButtonUtils;
import com.bramero.vwechat.ui.im.serverno.util.ServiceNoUtil;
import com.bramero.vwechat.ui.im.util.Base64;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.setting.subscribe.util.SubscribeUtil;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.view.workCircleListView.PullToRefreshListView;
import com.rennodor.utils.AppUtils;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnterpriseAppActivity extends BaseActivity {

	private PullToRefreshListView listView;
	private EnterpriseAppAdapter adapter;
	protected Button retryButton;
	/**
	 * Index into appList of the row whose button was last tapped. Both the package receiver and
	 * installDownloadedApp read it, so it must be set before either acts.
	 */
	private int selectedPosition;
	private IntentFilter intentFilter;
	public LayoutInflater layoutInflater;
	private View footerView;
	private TextView footerMoreText;
	private ProgressBar footerProgress;
	/**
	 * Footer paging state set by mainHandler: 1 when the list filled a whole page, 3 when it was
	 * shorter, 4 when it was empty. Only 1 lets scrolling to the footer request more.
	 */
	private int loadState;
	private DecimalFormat decimalFormat;
	protected ACache cache;
	/**
	 * Backing list shared with the adapter. It is cleared and refilled on every parsed response,
	 * and any entry whose id equals customerId is left out.
	 */
	private final List appList = new ArrayList();

	/**
	 * Current user's number, refreshed in onCreate and onResume and sent as telNum with list and
	 * attention requests.
	 */
	String telNum = "";
	String customerId = "";
	protected InputMethodManager inputMethodManager;
	EditText searchEdit;
	LoadingDialog loadingDialog;
	/**
	 * When a package is installed or removed, re-evaluates the download button of the last tapped
	 * row and records the install state in the corp info cache.
	 */
	private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) {
				if (appList != null && selectedPosition < appList.size()) {
					EnterpriseApp app = (EnterpriseApp) appList.get(selectedPosition);
					app = new AppDownButtonUtils(EnterpriseAppActivity.this).updateDownButtonState(app);
					// true marks the package as installed, matching the PACKAGE_ADDED branch; the
					// removal branch below passes false.
					ServiceNoUtil.updateCorpInfoCache(true, app.getPackageName(), app.getVersionCode(), app.getId());
					adapter.replaceData(appList);
					adapter.notifyDataSetChanged();
				}
			}

			if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
				if (appList != null && selectedPosition < appList.size()) {
					EnterpriseApp app = (EnterpriseApp) appList.get(selectedPosition);
					app = new AppDownButtonUtils(EnterpriseAppActivity.this).updateDownButtonState(app);
					ServiceNoUtil.updateCorpInfoCache(false, app.getPackageName(), app.getVersionCode(), app.getId());
					adapter.replaceData(appList);
					adapter.notifyDataSetChanged();
				}

			}
		}
	};
	/**
	 * Filled from a successful list response; username and password arrive Base64 encoded and are
	 * decoded into strings.
	 */
	public String serverIp = "";
	public String serverPort = "";
	public String userName = "";
	public String password = "";
	/**
	 * Sent as request paging values. mainHandler also compares pageSize with the returned count to
	 * decide whether another page may exist.
	 */
	protected int pageIndex = 1;
	protected int pageSize = 100000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enterprise_app_list);
		// cache must exist before requestAppList runs, because requestAppListData reads
		// ENTERPRISE_INFO from it when no corpId extra is given.
		cache = ACache.get(this);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		telNum = getCurrentUser(telNum);
		customerId = LoginUtil.getCustomerID(this);
		// Normalised to "" so the customerId.equals check in handleAppListResult cannot throw when
		// the login value is missing.
		customerId = customerId==null?"":customerId;
		// initviewcontrol must run before setListener, which attaches listeners to the list and
		// search box that initviewcontrol looks up.
		initviewcontrol();
		setListener();
		decimalFormat = new DecimalFormat("###.##");
		// requestwhat 0 shows the loading dialog and, on success, builds a fresh adapter.
		requestAppList(0, "");

	}

	@Override
	protected void onDestroy() {

		// Pairs with the registration done in initviewcontrol.
		unregisterReceiver(packageReceiver);
		super.onDestroy();
	}

	public void initviewcontrol() {

		TextView title = (TextView) findViewById(R.id.a_topbar_title_text);
		String corpId = getIntent().getStringExtra("corpId");
		corpId = StringUtils.isEmpty(corpId) ? "" : corpId;
		// A corpId extra of "-1" opens the list as the subscription finder; any other value,
		// including a missing one, shows the work center title.
		if ("-1".equals(corpId))
			title.setText(getString(R.string.find_subscription));
		else
			title.setText(getString(R.string.work_center));

		searchEdit = (EditText) findViewById(R.id.search_texts);
		retryButton = (Button) findViewById(R.id.retry_btn);
		intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: URI, so without this data scheme the filter would
		// match none of them.
		intentFilter.addDataScheme("package");
		// From Android 13 the receiver is registered as not exported, so other apps cannot send to
		// it while system package broadcasts still arrive.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(packageReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(packageReceiver, intentFilter);
		}
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		footerView = getLayoutInflater().inflate(R.layout.listview_footer1, null);
		footerMoreText = (TextView) footerView.findViewById(R.id.listview_foot_more);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
		// The footer holds the load state text and a progress bar shown while another page loads.
		listView.addFooterView(footerView);
	}

	private void setListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				if (position != 0) {
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Forwarded so PullToRefreshListView keeps tracking the pull gesture while this
				// listener replaces its own.
				listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				listView.onScrollStateChanged(view, scrollState);
				// There is nothing to page through when the list is empty.
				if (appList.size() == 0) {
					return;
				}

				boolean b = false;
				// Any failure here counts as the footer not being the last visible row.
				try {
					if (view.getPositionForView(footerView) == view.getLastVisiblePosition()) {
						b = true;
					}
				} catch (Exception e) {
					b = false;
				}
				// Loads more only when no load is in progress, the footer is the last visible row
				// and the previous response filled a whole page (loadState 1). requestwhat 10
				// makes mainHandler replace the adapter data instead of rebuilding it.
				if (footerProgress.getVisibility() == View.GONE && b && loadState == 1) {
					footerMoreText.setText(R.string.load_ing);
					footerProgress.setVisibility(View.VISIBLE);
					// Example: a first load of exactly 100000 entries sets loadState 1, and
					// scrolling to the footer then requests with pageSize 200000, which
					// mainHandler compares against next.
					pageSize = 200000;
					requestAppList(10, "");
				}

			}
		});
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh resets the page size and uses requestwhat 3, which rebuilds the
				// adapter and closes the refresh header in mainHandler.
				pageSize = 100000;
				requestAppList(3, "");
			}
		});
		findViewById(R.id.a_topbar_left_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the keyboard before finishing so it is not left on screen.
				inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
				finish();

			}
		});

		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
					// Search sends the typed text as appName with requestwhat 0, so the loading
					// dialog shows and the adapter is rebuilt.
					requestAppList(0, searchEdit.getText() + "");

					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Handles messages on the thread that created the activity. msg.what picks the outcome: 1
	 * builds a new adapter, 0 shows a connection error toast, and 2 replaces data in the current
	 * adapter. msg.arg1 carries the originating requestwhat.
	 */
	Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {

				case 1:

					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
						loadingDialog.cancel();
					}
					adapter = new EnterpriseAppAdapter(EnterpriseAppActivity.this, appList);
					listView.setAdapter(adapter);
					break;
				case 0:
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
						loadingDialog.cancel();
					}
					UIHelper.showToast(EnterpriseAppActivity.this, "连接异常,请检查网络");
					break;
				case 2:
					// Used for requestwhat values other than 0 and 3, where an adapter from an
					// earlier load is expected to exist.
					adapter.replaceData(appList);
					adapter.notifyDataSetChanged();
					break;
			}

			// Footer state is recomputed after every message. With pageSize 100000, 0 items gives
			// loadState 4, 250 items gives 3 and exactly 100000 gives 1. A count above pageSize
			// leaves loadState unchanged.
			if (appList.size() == 0) {

				loadState = 4;
				footerMoreText.setText(R.string.load_empty);

			} else if (appList.size() < pageSize) {
				loadState = 3;
				adapter.notifyDataSetChanged();
				footerMoreText.setText(R.string.load_full);
			} else if (appList.size() == pageSize) {
				loadState = 1;
				adapter.notifyDataSetChanged();
				footerMoreText.setText(R.string.load_more);
			}

			footerProgress.setVisibility(View.GONE);
			// arg1 3 means the load came from pull-to-refresh, so the header is closed with a
			// timestamp and the list scrolls back to the top.
			if (msg.arg1 == 3) {

				listView.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
				listView.setSelection(0);
			}

		}
	};

	// 登录安全自动登录接口
	public void launchAppWithSso(final String packageName, final String squareId) {
		// Fetches an SSO token for squareId on a background task, then launches the installed
		// package with the token and user ids as extras.
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed, getString(R.string.please_wait));
		loadingDialog.show();

		new AsyncTask<Void, Integer, String>() {
			@Override
			protected String doInBackground(Void... params) {
				Map req = new HashMap<>();
				String url = "";
				String ssoUrl = ACache.get(EnterpriseAppActivity.this).getAsString("SSOURL");
				req.put("squareId", squareId);
				req.put("telNum", LoginUtil.getMemberID());
				// When no SSOURL is cached, the URL stays empty instead of being built from null.
				url = ssoUrl == null ? "" : ssoUrl + "/SSO/SSO/getToken";
				String content = URLClientUtil.post(req, url);

				return content;
			}

			@Override
			protected void onPostExecute(String result) {
				loadingDialog.dismiss();
				try {
					// An empty or null reply counts as a network failure. "".equals(null) is
					// false, so a null reply reaches the second check.
					if ("".equals(result) || result == null) {
						UIHelper.showToast(EnterpriseAppActivity.this, "连接异常，请检查网络！");
						return;
					}
					JSONObject json = new JSONObject(result);
					// Only result "200" yields a token. Any other code shows a data error toast,
					// and parsing failures fall to the catch.
					if (json.getString("result").equals("200")) {
						Intent intent = AppUtils.getLaunchIntentForPackage(EnterpriseAppActivity.this, packageName);
						intent.putExtra("FromUserTelNum", LoginUtil.getLN());
						intent.putExtra("FromUserId", LoginUtil.getMemberID(EnterpriseAppActivity.this));
						intent.putExtra("token", json.getString("token"));
						intent.putExtra("src", "v");
						checkUpAddressUtil.openApp(EnterpriseAppActivity.this, intent, "corp", squareId);
					} else {
						UIHelper.showToast(EnterpriseAppActivity.this, "数据异常，请重试！");
					}
				} catch (Exception e) {
					UIHelper.showToast(EnterpriseAppActivity.this, "连接异常，请重试！");
				}
			}
		}.execute();

	}


	/**
	 * 从服务端获取数据
	 */
	private void requestAppList(final int requestwhat, String name) {

		// Only requestwhat 0 shows the blocking loading dialog; refresh (3) and paging (10) rely
		// on the list's own indicators. onPostExecute runs on the main thread and hands the raw
		// reply to handleAppListResult.
		if (requestwhat == 0) {

			loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "请稍候...");
			loadingDialog.show();
		}
		new AsyncTask<Void, Integer, String>() {
			@Override
			protected String doInBackground(Void... params) {

				return requestAppListData(name);
			}

			@Override
			protected void onPostExecute(String result) {
				handleAppListResult(result, requestwhat);
			}
		}.execute();
	}

	/**
	 * Turns the raw reply into appList entries and posts a mainHandler message tagged with
	 * requestwhat. An empty reply or a parsing exception posts what 0.
	 */
	private void handleAppListResult(String result, int requestwhat) {
		if (StringUtils.isEmpty(result)) {
			Message msg = new Message();
			msg.arg1 = requestwhat;
			msg.what = 0;
			mainHandler.sendMessage(msg);
		} else {
			try {
				// The list is cleared before parsing, so each response replaces the previous
				// contents instead of appending to them.
				appList.clear();
				if (result != null) {
					JSONObject json = new JSONObject(result);
					int resultcode = json.getInt("result");
					if (resultcode == 200) {
						serverIp = json.getString("ip");
						serverPort = json.getString("port");
						userName = new String(Base64.decode(json.getString("username")));
						password = new String(Base64.decode(json.getString("password")));

						JSONArray list = json.getJSONArray("biSquareList");
						if (list != null && list.length() > 0) {
							APKSharedUtil apkSharedUtil = new APKSharedUtil(EnterpriseAppActivity.this);
							for (int i = 0, size = list.length(); i < size; i++) {
								JSONObject o = list.optJSONObject(i);
								EnterpriseApp chatMessage = new EnterpriseApp();
								if (o != null) {
									// Each array element is mapped onto EnterpriseApp and its
									// preset flags are normalised before filtering; null elements
									// are skipped.
									chatMessage = ParseJSONTools.getInstance().parseObject(o, EnterpriseApp.class);
									chatMessage = normalizePresetState(chatMessage);

									if (chatMessage != null) {
										// Type "1" entries are installable apps. Their sort value
										// is stored under the package name, and their download
										// button label is worked out from the device's install
										// state.
										if ("1".equals(chatMessage.getType())) {
											apkSharedUtil.saveValue(chatMessage.getPackageName(), chatMessage.getSort());
											chatMessage = new AppDownButtonUtils(this).updateDownButtonState(chatMessage);
										}
										// Skips the entry whose id matches the logged-in customer
										// id.
										if (!customerId.equals(chatMessage.getId())) {
											appList.add(chatMessage);
										}
									}
								}
							}
						}
					}else {
						// A non-200 code posts a failure message, and the message below is still
						// posted afterwards for the emptied list.
						Message msg = new Message();
						msg.arg1 = requestwhat;
						msg.what = 0;
						mainHandler.sendMessage(msg);
					}
				}
				Message msg = new Message();
				msg.arg1 = requestwhat;
				// Initial loads, searches and refreshes (0 and 3) rebuild the adapter; paging (10)
				// only swaps its data.
				if (requestwhat == 3 || requestwhat == 0) {
					msg.what = 1;
				} else {
					msg.what = 2;
				}
				mainHandler.sendMessage(msg);
			} catch (Exception e) {
				Message msg = new Message();
				msg.arg1 = requestwhat;
				msg.what = 0;
				mainHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Changes only types "2" and "3", where truePreset keeps the server's preset. When preset and
	 * isCancelAttention are both "1", preset becomes "0" and isAttention takes cancelAttention, or
	 * "1" if that is empty. For example, preset "1" with isCancelAttention "0" keeps both
	 * truePreset and preset at "1".
	 */
	EnterpriseApp normalizePresetState(EnterpriseApp app) {
		if ("3".equals(app.getType()) || "2".equals(app.getType())) {
			if ("1".equals(app.getPreset()) && "1".equals(app.getIsCancelAttention())) {
				app.setTruePreset("1");
				app.setPreset("0");
				if (StringUtils.isEmpty(app.getCancelAttention()))
					app.setIsAttention("1");
				else
					app.setIsAttention(app.getCancelAttention());
			} else if ("1".equals(app.getPreset()) && "0".equals(app.getIsCancelAttention())) {
				app.setTruePreset("1");
				app.setPreset("1");
			} else {
				app.setTruePreset(app.getPreset());
				app.setPreset(app.getPreset());
			}
		}
		return app;
	}

	/**
	 * Builds the list request on the background thread. A missing or empty corpId extra falls back
	 * to the cached ENTERPRISE_INFO value.
	 */
	protected String requestAppListData(String name) {

		Map req = new HashMap();
		// 统一 在这里添加需要发送的参数及Value;
		req.put("telNum", telNum);
		String corpId = getIntent().getStringExtra("corpId");
		corpId = StringUtils.isEmpty(corpId) ? "" : corpId;
		req.put("corpId", corpId.equals("") ? cache.getAsString("ENTERPRISE_INFO") : corpId);
		req.put("pageIndex", String.valueOf(pageIndex));
		// appName is sent only for a non-empty search, so an empty search sends no name filter.
		if(!StringUtils.isEmpty(name))
			req.put("appName", name);
		req.put("pageSize", String.valueOf(pageSize));
		String content = URLClientUtil.post(req, URLConnect.getUrl(getApplicationContext()) + "biSquare.do?act=getBiSquareList");

		return content;
	}

	@Override
	protected void onRestart() {

		// Reloads the list with the loading dialog each time the activity returns from being
		// stopped.
		requestAppList(0, "");
		super.onRestart();
	}

	@Override
	protected void onResume() {

		// Picks up a user change made while the activity was paused, before the next request uses
		// telNum.
		telNum = getCurrentUser(telNum);
		super.onResume();
	}

	/**
	 * Returns silently when there is no connection. On Wi-Fi it shows the unavailable toast
	 * directly. On mobile data it first asks for confirmation naming the network, and confirming
	 * shows the same toast.
	 */
	public void confirmAndDownload(int position) {
		if (!NetworkUtils.isConnected(this))
			return;
		if (NetworkUtils.isWifi(this)) {
			showDownloadUnavailable();
		} else {
			String networkName = NetworkUtils.getMobileNetworkName(this);
			AlertDialog.Builder builder = new MyAlertDialog.Builder(this);
			builder.setTitle(getString(R.string.friendly_reminder));
			builder.setMessage(getString(R.string.current_network_download_prompt, networkName))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							showDownloadUnavailable();
						}
					})
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// do nothing
						}
					});
			builder.show();
		}
	}

	private void showDownloadUnavailable() {
		UIHelper.showToast(this, getString(R.string.download_function_unavailable));
	}

	/**
	 * Opens the system installer for the last tapped row's APK in the CorpApp folder under the app
	 * path, creating the folder first if needed.
	 */
	private void installDownloadedApp() {
		if (EyouthTools.getInstance().getSdCardPath() == null) {
			UIHelper.showToastResource(this, R.string.sd_null);
		} else {
			File apkDir = new File(Constant.myApplicationPath + "/CorpApp");
			if (!apkDir.exists()) {
				if (!apkDir.mkdirs()) {
					UIHelper.showToast(this, getString(R.string.file_not_exists));
					return;
				}
			}
			if (appList != null && selectedPosition < appList.size()) {
				EnterpriseApp app = (EnterpriseApp) appList.get(selectedPosition);
				String fileName = "";
				if (app != null) {
					// The file name is the last segment of ftpUrl, so "files/corp/app.apk" gives
					// "app.apk"; a value without "/" is used as it is.
					fileName = app.getFtpUrl();
					if (fileName != null && fileName.contains("/")) {
						fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
					}
				}

				File apkfile = new File(apkDir.getAbsolutePath() + "/" + fileName);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判读版本是否在7.0以上
						Uri apkUri = FileProvider.getUriForFile(VWeChatApplication.getApplication(), "com.bramero.vwechat.fileProvider", new File(apkfile.toString()));
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						intent.setDataAndType(apkUri, "application/vnd.android.package-archive");

						// From Android 8 the app needs the install-unknown-apps permission.
						// Without it the user is sent to that settings page and the install is not
						// started.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							boolean bRet = getPackageManager().canRequestPackageInstalls();
							if (!bRet) {
								openUnknownSourcesSettings(this);
								return;
							}
						}
					} else {
						intent.setDataAndType(Uri.parse("file://" + apkfile), "application/vnd.android.package-archive");
					}
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void openUnknownSourcesSettings(Context context) {
		Uri uri = Uri.parse("package:" + context.getPackageName());
		Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri);
		// NEW_TASK lets this start from any Context, not only an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Launches an installed app according to isFreeLogin. Empty or "0" starts it plainly, "1"
	 * fetches an SSO token first, and any other value starts it with the token already held on the
	 * entry plus the user ids.
	 */
	private void launchApp(EnterpriseApp app) {
		if (EyouthTools.getInstance().getSdCardPath() == null) {
			UIHelper.showToastResource(this, R.string.sd_null);
		} else {
			String packageName = app.getPackageName();
			if (!AppUtils.isInstalled(this, packageName)) {
				UIHelper.showToast(this, getString(R.string.app_not_installed));
			} else if (StringUtils.isEmpty(app.getIsFreeLogin()) || "0".equals(app.getIsFreeLogin())) {
				Intent intent = AppUtils.getLaunchIntentForPackage(this, packageName);
				checkUpAddressUtil.openApp(this, intent, "corp", app.getId());
			} else if ("1".equals(app.getIsFreeLogin())) {
				launchAppWithSso(packageName, app.getId());
			} else {
				Intent intent = AppUtils.getLaunchIntentForPackage(this, packageName);
				intent.putExtra("FromUserTelNum", LoginUtil.getLN());
				intent.putExtra("FromUserId", LoginUtil.getMemberID(this));
				intent.putExtra("token", app.getToken());
				intent.putExtra("src", "v");
				checkUpAddressUtil.openApp(this, intent, "corp", app.getId());
			}
		}
	}

	/**
	 * Records the row for later package broadcasts and installs, then picks the action by
	 * comparing the row's button label with the download, watch and install string resources. Any
	 * other label does nothing.
	 */
	public void onAppButtonClick(int position, String packageUrl) {
		selectedPosition = position;
		if (appList != null && selectedPosition < appList.size()) {
			EnterpriseApp app = (EnterpriseApp) appList.get(position);
			if (app != null) {
				if (app.getDownOrWatch().equals(getResources().getString(R.string.downLoad1))) {
					confirmAndDownload(position);
				} else if (app.getDownOrWatch().equals(getResources().getString(R.string.watch))) {
					launchApp(app);
				} else if (app.getDownOrWatch().equals(getResources().getString(R.string.install))) {
					installDownloadedApp();
				}
			}
		}
	}

	/**
	 * Posts a follow or unfollow change in the background. On result "200" it flips isAttention
	 * and mirrors the server's attentionStatus in local caches, and every outcome ends with a
	 * toast call and a list reload via requestAppList(0).
	 */
	public void toggleAttention(final String appId, final String operation, final String type, final EnterpriseApp app) {
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "请稍候...");
		loadingDialog.show();
		new AsyncTask<Void, Integer, String>() {

			@Override
			protected String doInBackground(Void... params) {
				return requestAttentionChange(appId, operation, type, app.getTruePreset());

			}

			@Override
			protected void onPostExecute(String result) {
				String msg = "提交失败";
				loadingDialog.dismiss();
				try {
					// When detect returns false the message is cleared, so the toast in finally
					// gets an empty string.
					if (detect(EnterpriseAppActivity.this)) {
						if (!StringUtils.isEmpty(result)) {
							JSONObject json = new JSONObject(result);
							String resultMsg = json.getString("resultMsg");
							if (json.getString("result").equals("200")) {
								String status = json.getString("attentionStatus");
								// corpId defaults to "0" when absent; "-1" routes the entry to
								// subscription storage instead of the corp app list.
								String corpId = "0";
								try
								{
									corpId = json.getString("corpId");
								}
								catch (Exception e) {
								}
								// The local flag is toggled whatever the status; status then
								// decides which caches gain or lose the entry.
								app.setIsAttention("1".equals(app.getIsAttention())?"0":"1");
								if ("1".equals(status)) {

									if ("-1".equals(corpId)) {
										SubscribeUtil.addEnterpriseApp(app);
									} else {
										ServiceNoUtil.addEnterpriseApp(app);
									}
									// Type "3" service accounts store their menu JSON both in
									// cache under appId + "_SN" and in the saved service list.
									// Type "2" saves its type in the menu slot instead.
									if ("3".equals(app.getType())) {

										ServiceNoUtil.removeDeletedSnId(appId, EnterpriseAppActivity.this);
										String menuJSON = json.getJSONArray("menuInfoList").toString();
										cache.put(appId + "_SN", menuJSON);
										ServiceNoUtil.saveServiceNoListInfo(appId, app.getName(), menuJSON, app.getLogo(), "-1".equals(corpId) ? "system" : "corp", app.getParamFlag(), app.getParamList());
									}else if("2".equals(app.getType())){
										ServiceNoUtil.removeDeletedSnId(appId, EnterpriseAppActivity.this);

										ServiceNoUtil.saveServiceNoListInfo(appId, app.getName(), app.getType(), app.getLogo(), "-1".equals(corpId) ? "system" : "corp", app.getParamFlag(), app.getParamList());
									}
								} else if ("0".equals(status)) {
									// Status "0" removes the entry from the store chosen by
									// corpId, and type "3" also has its service account deleted.
									if ("-1".equals(corpId)) {
										SubscribeUtil.removeItem(app.getId());
									}else {
										ServiceNoUtil.removeLoginAppById(app.getId());
									}
									if ("3".equals(app.getType())) {
										ServiceNoUtil.deleteServiceNo(appId, EnterpriseAppActivity.this);
									}
								}
								msg = resultMsg;
							} else if (json.getString("result").equals("201") || json.getString("result").equals("202")) {
								msg = resultMsg;
							}
						} else {
							msg = "连接异常，请检查网络！";
							UIHelper.showToast(EnterpriseAppActivity.this, msg);
						}
					} else {
						msg = "";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Runs even after a JSON error, so a toast call and a reload follow every
					// reply.
					showToast(msg);
					requestAppList(0, "");
				}

			}
		}.execute();

	}

	/**
	 * Posts the attention change. An entry whose truePreset is "1" goes to the doCancelAttention
	 * action and others go to doAttention; corpId always comes from the cached ENTERPRISE_INFO.
	 */
	protected String requestAttentionChange(String appId, String operation, String type, String preset) {
		Map<String, String> params = new HashMap<String, String>();
		String baseUrl = URLConnect.getUrl(getApplicationContext());

		params.put("appId", appId);
		params.put("telNum", telNum);
		params.put("operation", operation);
		params.put("type", type);
		params.put("corpId", cache.getAsString("ENTERPRISE_INFO"));
		String url = baseUrl + "biSquare.do?act=doAttention";
		if ("1".equals(preset))
			url = baseUrl + "biSquare.do?act=doCancelAttention";
		String content = URLClientUtil.post(params, url);
		return content;
	}
}
