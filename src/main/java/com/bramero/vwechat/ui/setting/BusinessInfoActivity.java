/*
 * Shows a pull-to-refresh list of business info entries fetched from the server for the logged-in
 * member, and opens a detail screen for a tapped entry. Every load runs through findCircleAsync.
 * Its background step posts the member ID and the current item count, parses the reply into
 * pendingInfos, sends a status Message to the Handler built in getLvHandler, then copies the batch
 * into infos for onPostExecute to bind through fillToAdapter. The list view's tag holds the footer
 * state that onScrollStateChanged reads to start a load-more: 1 can load, 2 loading, 3 full, 4
 * empty. Load type 1 is the first load or a retry, 2 a pull-to-refresh and 3 a scroll-to-end load.
 */
package com.bramero.vwechat.ui.setting;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.adapter.MeCustomerManager.BusinessInfoListAdapter;
import com.bramero.vwechat.entity.BusinessInfo;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.applicationSequare.ParseJSONTools;
import com.bramero.vwechat.view.workCircleListView.NewDataToast;
import com.bramero.vwechat.view.workCircleListView.PullToRefreshListView;
import com.rennodor.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own listener for clicks, item taps, pull-to-refresh and scrolling; setListener wires
 * these up during onCreate.
 */
public class BusinessInfoActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener,
		AbsListView.OnScrollListener {
	/** 封装的工具类 实例  */
	private ACache cache;
	/**
	 * Shown when a load ends with a non-200 code, or with no rows on the first page or on a
	 * refresh; tapping it reruns the load as type 1.
	 */
	private Button retryButton;
	/** 列表View  */
	private PullToRefreshListView listView;
	/** 返回按钮  */
	private Button leftButton;
	/** 隐藏按钮  */
	private Button rightButton;
	/** 标题  */
	public TextView titleText;
	/** 封装的BusinessInfo实例  */
	private ArrayList<BusinessInfo> infos = new ArrayList<BusinessInfo>();
	/**
	 * Filled on the background thread by each parse and cleared only when the new array has
	 * entries, so an empty array leaves the previous batch in place, and infos is then rebuilt
	 * from it.
	 */
	private final ArrayList<BusinessInfo> pendingInfos = new ArrayList<BusinessInfo>();
	/**
	 * Created lazily by fillToAdapter on the first non-empty batch, so it is still null when
	 * getLvHandler captures it in onCreate.
	 */
	private BusinessInfoListAdapter adapter;
	/** Handler 用来是封装的网络请求线程与主线程有效的通讯  */
	private Handler lvHandler;
	/** 初始化标记  */
	private final String initialFlag = "0";

	/**
	 * Footer row appended to the list; its text and progress bar show the load-more state, and its
	 * position tells whether the list is scrolled to the end.
	 */
	private View footerView;
	private TextView footerMoreText;
	private ProgressBar footerProgress;
	private RelativeLayout loadLayout;
	private String resultMsg;
	/** 服务端返回码 */
	private int resultCode;
	/** 当前用户ID  */
	private String memberId;

	/**
	 * True while a pull-to-refresh load (type 2) runs; blocks a second refresh and any load-more
	 * until onPostExecute clears it.
	 */
	private boolean refreshing = false;
	/**currentInfo  实体对象  */
	private BusinessInfo currentInfo;
	/** pageIndex  页面的检索页  */
	private int pageIndex = 1;

	/**
	 * Taken from the "flag" extra: 0 uses the plain layout, 1 the layout with a top bar whose left
	 * button closes the screen.
	 */
	private int listMode = 0;

	/** 屏幕宽度 默认480 */
	public int screenWidth = 480;

	/** 跳转方式  */
	private void readListMode() {
		Intent intent = this.getIntent();
		if (intent != null) {
			// Stays 0 when the extra is absent.
			listMode = intent.getIntExtra("flag", 0);
		}
	}

	/** 设置监听  */
	private void setListener() {
		retryButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		listView.setOnRefreshListener(this);
		// Only mode 1 looks up the left top-bar button in initviewcontrol, so leftButton is null
		// in mode 0.
		if (1 == listMode) {
			leftButton.setOnClickListener(this);
		}
	}

	/** 初始化View控件  */
	public void initviewcontrol() {
		/** topbar  */
		if (1 == listMode) {
			leftButton = (Button) findViewById(R.id.a_topbar_left_btn);
			rightButton = (Button) findViewById(R.id.a_topbar_right_btn);
			rightButton.setVisibility(View.INVISIBLE);
	
			titleText = (TextView) findViewById(R.id.a_topbar_title_text);
			titleText.setText(R.string.latest_activity);
		}

		retryButton = (Button) findViewById(R.id.retry_btn);
		loadLayout = (RelativeLayout) findViewById(R.id.loadLayout);
		listView = (PullToRefreshListView) findViewById(R.id.businessInfoListView);
		footerView = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		footerMoreText = (TextView) footerView
				.findViewById(R.id.listview_foot_more);
		footerProgress = (ProgressBar) footerView
				.findViewById(R.id.listview_foot_progress);

		// Added here, before fillToAdapter sets any adapter, since ListView on older platform
		// versions accepts footers only before setAdapter.
		listView.addFooterView(footerView);
	}

	/** Handler 获取  */
	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView foot_more,
			final ProgressBar foot_progress, final int pageSize) {
		// Runs on the main thread and decodes the Message from findCircleAsync: what is -2 for no
		// network, -1 for an exception, or otherwise the server's updateCount; arg1 is the load
		// type.
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == -2) { // -2 网络不可用
					Toast.makeText(
							BusinessInfoActivity.this,
							getString(R.string.network_unavailable_retry),
							1500).show();
				} else if (msg.what >= 0) {
					// listview数据处理
					handleLvData(msg.what, msg.obj, msg.arg1);
					// 判断显示到底提示view还是显示加载更多
					if (msg.what < pageSize) {// 1没有更多数据了
						// With pageSize 100000 from initFrameListViewData, an updateCount of 12
						// marks the list full (tag 3); only exactly 100000 sets tag 1 and allows
						// another load-more.
						lv.setTag(3);
						foot_more.setText(R.string.load_full);
					} else if (msg.what == pageSize) {// 还有数据
						lv.setTag(1);
						foot_more.setText(R.string.load_more);
					}
				} else if (msg.what == -1) {// -1有异常
					// An error leaves tag 1 so that scrolling to the end tries again.
					lv.setTag(1);
					foot_more.setText(R.string.load_error);
				}
				// Checks the adapter passed in at construction, not the current field.
				if (adapter != null) {
					if (adapter.getCount() == 0) {
						lv.setTag(4);
						foot_more.setText(R.string.load_empty);
					}
				}

				foot_progress.setVisibility(View.GONE);
				// Only a pull-to-refresh (type 2) closes the refresh header, stamped with the
				// current local time, and scrolls back to the top.
				if (msg.arg1 == 2) {
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update)
							+ new Date().toLocaleString());
					lv.setSelection(0);
				}
			}

		};
	}

	/** listview数据处理  */
	private void handleLvData(int what, Object obj, int objtype) {
		// Type 2 only: an updateCount of 3 shows the new-data toast formatted with 3, while 0
		// shows the no-new-data toast.
		if (objtype == 2) {
			if (what > 0) {
				String title = getString(R.string.new_data_toast_message, what);
				NewDataToast.makeText(BusinessInfoActivity.this, title, true).show();
			} else {
				String title = getString(R.string.new_data_toast_none);
				NewDataToast.makeText(BusinessInfoActivity.this, title, false).show();
			}
		}
	}

	/** 多线程获取数据 */
	class findCircleAsync extends AsyncTask<Object, Integer, ArrayList<BusinessInfo>> {
		Handler handler;
		int loadType;

		public findCircleAsync(Handler lvHandler, int loadType) {
			this.handler = lvHandler;
			this.loadType = loadType;
		}

		@Override
		protected ArrayList<BusinessInfo> doInBackground(
				Object... params) {
			// Sent by handler.sendMessage at the end whether the request succeeded or threw.
			Message msg = new Message();
			String result;
			try {
				// Runs off the main thread and writes memberId, which is shared with the activity.
				memberId = LoginUtil.getMemberID(ctx);
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("userAccount", memberId);
				// The server receives how many items infos holds now, e.g. "20" after a 20-item
				// batch.
				paramsMap.put("currentCount", infos.size()+"");

				// The base address is read from the ACache entry "sysUrl", and
				// Constant.BUSINESSLIST_URL is appended to it.
				String sysUrl = ACache.get(BusinessInfoActivity.this).getAsString("sysUrl");
				result = URLClientUtil.post(paramsMap, sysUrl
						+ Constant.BUSINESSLIST_URL);
				if (result != null) {
					JSONObject jsonObj = new JSONObject(result);
					resultMsg = jsonObj.getString("resultMsg");
					resultCode = jsonObj.getInt("result");
					int updateCount = 0;
					// updateCount is optional; when it is absent or not an int, what stays 0.
					try {
						updateCount = jsonObj.getInt("updateCount");
					} catch (Exception e) {
					}
					msg.what = updateCount;

					// getJSONArray throws if BusinessInfos is missing, which lands in the catch
					// and sets what to -1.
					final JSONArray jsonArray = jsonObj
							.getJSONArray("BusinessInfos");

					if (jsonArray != null && jsonArray.length() > 0) {
						pendingInfos.clear();
						JSONObject jsonTemp;
						for (int i = 0; i < jsonArray.length(); i++) {
							jsonTemp = jsonArray.optJSONObject(i);
							if (jsonTemp != null) {
								currentInfo = new BusinessInfo();
								// Each object is mapped onto a BusinessInfo by ParseJSONTools;
								// null array entries are skipped by the check above.
								currentInfo = (BusinessInfo) ParseJSONTools
										.getInstance().parseObject(null, jsonTemp,
												currentInfo.getClass());
								pendingInfos.add(currentInfo);
							}
						}
					}
				}
				msg.obj = pendingInfos;
				// No network overrides any parsed count, even after a reply was read.
				if (false == NetworkUtils.isAvailable(BusinessInfoActivity.this)) {
					msg.what = -2;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// On failure obj carries the exception instead of the list, and resultCode keeps
				// the value set by the previous load.
				msg.what = -1;
				msg.obj = e;
			}
			msg.arg1 = loadType;
			// Queued on the main looper before the task delivers its own result, so the Handler
			// runs ahead of onPostExecute.
			handler.sendMessage(msg);
			// infos becomes a separate list object, so the adapter's list is not the pendingInfos
			// that the next load clears and refills.
			infos = (ArrayList<BusinessInfo>) pendingInfos.clone();
			return infos;
		}

		@Override
		protected void onPostExecute(ArrayList<BusinessInfo> result) {
			loadLayout.setVisibility(View.GONE);
			if (loadType == 2) {
				refreshing = false;
			}
			// Data is bound only for code 200 with a non-empty batch; otherwise the retry button
			// and a toast appear for refreshes and for the first page, while a failed load-more
			// changes nothing here.
			if (200 == resultCode) {
				if (result != null && result.size() > 0) {
					fillToAdapter();
				} else {
					if (loadType == 2) {
						retryButton.setVisibility(View.VISIBLE);
						// The toast shows only when detect returns true for this activity.
						if (detect(BusinessInfoActivity.this)) {
							Toast.makeText(
									BusinessInfoActivity.this,
									getString(R.string.no_data_received),
									Toast.LENGTH_SHORT).show();
						}

					} else {
						if (1 == pageIndex) {
							retryButton.setVisibility(View.VISIBLE);
							if (detect(BusinessInfoActivity.this)) {
								Toast.makeText(
										BusinessInfoActivity.this,
										getString(R.string.no_data_received),
										Toast.LENGTH_SHORT).show();
							}

						}
					}

				}
			} else {
				if (loadType == 2) {
					retryButton.setVisibility(View.VISIBLE);
					if (detect(BusinessInfoActivity.this)) {
						Toast.makeText(BusinessInfoActivity.this,
								getString(R.string.no_data_received),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					if (1 == pageIndex) {
						retryButton.setVisibility(View.VISIBLE);
						if (detect(BusinessInfoActivity.this)) {
							Toast.makeText(
									BusinessInfoActivity.this,
									getString(R.string.no_data_received),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Refresh and load-more have their own indicators, so the full-screen loading layout
			// shows only for type 1.
			if (loadType == 2
					|| loadType == 3) {
				loadLayout.setVisibility(View.GONE);
			} else {
				loadLayout.setVisibility(View.VISIBLE);
			}
			retryButton.setVisibility(View.GONE);
			super.onPreExecute();
		}

	}

	/** 数据绑定到适配器上  */
	private void fillToAdapter() {
		// Replaces the adapter's items with infos, the latest batch, rather than appending to
		// them.
		if (infos != null && infos.size() > 0) {
			if (adapter == null) {
				adapter = new BusinessInfoListAdapter(
						BusinessInfoActivity.this, infos);
				listView.setAdapter(adapter);
			} else {
				adapter.setItems(infos);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/** 初始化加载数据  */
	private void initFrameListViewData() {
		// 100000 is the page size the Handler compares updateCount against.
		lvHandler = this.getLvHandler(listView, adapter, footerMoreText,
				footerProgress, 100000);
		loadLvNewsData(lvHandler, 1);
	}

	/** 获取网络数据  */
	private void loadLvNewsData(final Handler handler, final int action) {
		// Each call starts a new task; the refreshing flag and the footer tag are the only checks
		// against overlapping loads.
		new findCircleAsync(handler, action).execute();
	}

	// 这个方法会在滚动后调用
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Forwarded because the activity, not the list view, is registered as the scroll listener.
		listView.onScroll(view, firstVisibleItem, visibleItemCount,
				totalItemCount);
	}

	// 这个方法用于获取滚动状态
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		listView.onScrollStateChanged(view, scrollState);
		// No load-more until a first batch has arrived.
		if (infos.isEmpty()) {
			return;
		}
		boolean scrollEnd = false;
		try {
			// scrollEnd is true when the footer is the last visible row.
			if (view.getPositionForView(footerView) == view
					.getLastVisiblePosition())
				scrollEnd = true;
		} catch (Exception e) {
			scrollEnd = false;
		}
		int lvDataState = 0;
		try {
			// The tag is null until the Handler first sets it, so the parse throws, the state
			// stays 0 and load-more is blocked.
			lvDataState = Integer.parseInt(listView.getTag().toString());
		} catch (Exception e) {
		}
		if (scrollEnd && lvDataState == 1 && !refreshing) {
			// Tag 2 marks the load in progress so later scroll events start no other load until
			// the Handler resets it; pageIndex is read only by onPostExecute to tell the first
			// page apart.
			listView.setTag(2);
			footerMoreText.setText(R.string.load_ing);
			footerProgress.setVisibility(View.VISIBLE);
			pageIndex++;
			loadLvNewsData(lvHandler, 3);
		}
	}

	@Override
	public void onRefresh() {
		// Ignored until something has loaded and while a refresh is running.
		if (infos != null && infos.size() > 0) {
			if (!refreshing) {
				refreshing = true;
				loadLvNewsData(lvHandler, 2);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;

		// listMode must be read before the layout is chosen and before initviewcontrol, which
		// looks up the top-bar views only in mode 1.
		readListMode();
		if (0 == listMode) {
			setContentView(R.layout.businessinfo);
		} else if (1 == listMode) {
			setContentView(R.layout.businessinfo_title);
		}

		cache = ACache.get(this);

		initviewcontrol();
		setListener();
		initFrameListViewData();
	}

	/** 标记已读并发送广播 刷新未读消息的样式 */
	void sendRefreshBroadcasts() {
		// Marks stored messages matching "4" and "1" for the current member as read, then notifies
		// other screens through two global broadcasts and one local broadcast.
		MessageManager.getInstance(this).updateIsRead("4", "1",
				LoginUtil.getMemberID());
		Intent buttomIntent = new Intent("com.bramero.vwechat.V2");
		buttomIntent.putExtra("type", 13);
		sendBroadcast(buttomIntent);
		Intent intent = new Intent("ME_REFRESH_BROADCAST");
		intent.putExtra("type", 2);
		sendBroadcast(intent);
		Intent intentV1 = new Intent("com.bramero.vwechat.V1");
		intentV1.putExtra("type", 22);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intentV1);

	}

	@Override
	protected void onResume() {
		// Runs on every return to this screen, not only the first time it is shown.
		sendRefreshBroadcasts();
		super.onResume();
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.businessInfoListView:
			// Position 0 and the footer are ignored; list position n maps to infos index n-1, so
			// position 1 opens infos.get(0).
			if (position != 0 && view != footerView) {
				if (infos != null && infos.size() > 0) {
					// 跳转到详细展示
					Intent intent = new Intent(BusinessInfoActivity.this,
							BusinessInfoDetailActivity.class);
					// Passed as a Serializable extra that BusinessInfoDetailActivity reads back
					// under the same key.
					intent.putExtra("businessInfo", infos.get(position - 1));
					startActivity(intent);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.a_topbar_left_btn: {
			sendRefreshBroadcasts();
			finish();
			break;
		}
		case R.id.retry_btn:
			try {
				// Retries as a first load (type 1), which shows the loading layout again.
				loadLvNewsData(lvHandler, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			sendRefreshBroadcasts();
			finish();
			break;
		}

		default:
			break;
		}
		// Returns false after finishing, leaving the key event unconsumed.
		return false;
	}

}
