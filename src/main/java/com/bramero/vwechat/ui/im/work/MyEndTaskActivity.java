/*
 * Pages through the user's archived sent tasks. GetSendTask sends request 1502 with status 1 and
 * the current page, parses sendTaskList from response_body into TaskInfo objects, and then
 * updateList rebinds a SendTaskAdapter. The pageIndex, refreshing and loadState fields are shared
 * by pull-to-refresh, the scroll listener that loads the next page when the footer is last
 * visible, and the task's result handler. A refresh resets to page 1 and replaces the list, while
 * a page load appends to it; onLoadFailed rolls pageIndex back on failure. Tapping a row opens the
 * task detail and refreshes on RESULT_OK, and an end_task_action broadcast also triggers a
 * refresh.
 */
package com.bramero.vwechat.ui.im.work;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.adapter.SendTaskAdapter;
import com.bramero.vwechat.ui.im.model.TaskInfo;
import com.bramero.vwechat.ui.other.PullToRefreshListView;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.ui.applicationSequare.ParseJSONTools;
import com.bramero.vwechat.work.beach.model.WorkRemindModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyEndTaskActivity extends BaseTaskActivity implements AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener {
	private SendTaskAdapter adapter;
	// 任务列表控件
	private PullToRefreshListView listView;
	// 任务集合
	private ArrayList<TaskInfo> tasks = new ArrayList<TaskInfo>();

	private LoadingDialog loadingDialog2;
	private ACache cache2;
	private View footerView;
	private TextView footerTextView;
	private ProgressBar footerProgress;
	/**
	 * Set by updateList: 1 means a full page arrived and more may follow, 3 means the last page
	 * was partial, and 4 means empty. Only 1 lets scrolling load another page.
	 */
	private int loadState;
	/**
	 * One-based page number; it is advanced before a scroll load and rolled back by onLoadFailed.
	 */
	private int pageIndex = 1;
	private int pageSize = 15;
	/**
	 * True makes the next result replace the list and rebuild the adapter; false makes it append.
	 */
	private boolean refreshing = false;
	private boolean firstLoad = true;
	private View emptyView;

	/** 更新已办任务列表 */
	private void updateList() {
		// Removes the earlier empty-state footer before deciding again, so at most one is ever
		// attached.
		if (null != emptyView) {
			listView.removeFooterView(emptyView);
		}
		if (tasks.size() == 0) {
			emptyView = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
			((TextView) emptyView.findViewById(R.id.listview_foot_more)).setText("没有归档的任务");
			((TextView) emptyView.findViewById(R.id.listview_foot_more)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			listView.addFooterView(emptyView);
			footerTextView.setVisibility(View.GONE);
		} else {
			findViewById(R.id.send_task_flag_tv).setVisibility(View.GONE);
			if (emptyView != null) {
				listView.removeFooterView(emptyView);
			}
			footerTextView.setVisibility(View.VISIBLE);
		}

		// A refresh builds a new adapter and sets it, so the list is rebound from scratch instead
		// of only notified.
		if (null == adapter || refreshing) {
			adapter = new SendTaskAdapter(this, tasks);
			listView.setAdapter(adapter);
		} else {

			adapter.notifyDataSetChanged();
		}

		listView.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
		// With pageSize 15 and pageIndex 2: 30 tasks gives state 1 and "load more", and 22 gives
		// state 3 and "load full". A count above 30 matches no branch and leaves loadState
		// unchanged.
		if (tasks.size() == 0) {
			loadState = 4;
			footerTextView.setText(R.string.load_empty);

		} else if (tasks.size() < pageSize * pageIndex) {
			loadState = 3;
			adapter.notifyDataSetChanged();
			footerTextView.setText(R.string.load_full);

		} else if (tasks.size() == pageSize * pageIndex) {
			loadState = 1;
			adapter.notifyDataSetChanged();
			footerTextView.setText(R.string.load_more);
		}

		footerProgress.setVisibility(View.GONE);
	}

	private void initViews() {
		loadingDialog2 = new LoadingDialog(this, R.style.dialogNeed, "正在努力加载.....");
		cache2 = ACache.get(this);
		listView = (PullToRefreshListView) this.findViewById(R.id.my_send_task_lv);

	}

	/** 给控件添加监听器 */
	private void initListeners() {

		listView.setOnItemClickListener(this);
		// The paging footer is attached here, before any adapter is set, and is what the scroll
		// listener looks for.
		footerView = getLayoutInflater().inflate(R.layout.listview_footer1, null);
		footerTextView = (TextView) footerView.findViewById(R.id.listview_foot_more);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
		listView.addFooterView(footerView);

		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
				AlertDialog.Builder builder = new MyAlertDialog.Builder(MyEndTaskActivity.this);
				// The id is SendTaskAdapter's row position; the check drops any id outside the
				// task list before it is used as an index.
				final int position = (int) ((AdapterView.AdapterContextMenuInfo) menuInfo).id;
				if (position < 0 || position >= tasks.size()) {
					return;
				}
				builder.setTitle(tasks.get(position).getTitle());
				// Splitting on ";" yields a one-item menu whose only entry opens the reply
				// situation page.
				builder.setItems("查看回执".split(";"), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setClass(MyEndTaskActivity.this, ReplySituationActivity.class);
						intent.putExtra("TaskInfo", tasks.get(position));
						MyEndTaskActivity.this.startActivity(intent);
					}
				});
				builder.create().show();
			}
		});
		listView.setOnRefreshListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listView.onScrollStateChanged(view, scrollState);
				if (tasks.size() == 0) {
					return;
				}
				boolean footerIsLast;
				try {

					// getPositionForView can fail for a view that is not attached; any exception
					// counts as "footer not last".
					if (view.getPositionForView(footerView) == view.getLastVisiblePosition()) {
						footerIsLast = true;
					} else {
						footerIsLast = false;
					}
				} catch (Exception e) {
					footerIsLast = false;
				}
				// Loads only when no load is running (progress hidden), the footer is the last
				// visible row, and the last result was a full page.
				if ((footerProgress.getVisibility() == View.GONE) && (footerIsLast) && (loadState == 1)) {

					footerTextView.setText(R.string.load_ing);
					footerProgress.setVisibility(View.VISIBLE);
					// The page is advanced before the request is sent; onLoadFailed moves it back
					// if the request fails.
					pageIndex += 1;
					// loading the next page appends to the list instead of replacing it
					refreshing = false;
					new GetSendTask().execute();
				}
			}
		});

	}

	/**
	 * requestCode 1 matches startActivityForResult in onItemClick, so returning OK from the detail
	 * page reloads page 1.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 任务详情页面的返回结果
		if ((1 == requestCode) && (resultCode == RESULT_OK)) {
			onRefresh();

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public boolean onContextItemSelected(MenuItem item) {
		int i = item.getItemId();
		return super.onContextItemSelected(item);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_send_task);
		// The intentFilter field is initialized at construction, so it is non-null here even
		// though it is declared further down.
		intentFilter.addAction("end_task_action");
		registerReceiver(refreshReceiver, intentFilter);
		initViews();
		initListeners();
		// The blocking dialog is shown only for the first load; later loads rely on the footer and
		// pull-to-refresh indicators.
		loadingDialog2.show();
		new GetSendTask().execute(new Void[0]);
	}

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onRefresh();

		}
	};

	private IntentFilter intentFilter = new IntentFilter();

	class GetSendTask extends AsyncTask<Void, Integer, String> {
		GetSendTask() {
		}

		protected String doInBackground(Void[] params) {
			// Runs off the main thread: it clears reminder type "3" and sends a local broadcast
			// before requesting the page.
			WorkRemindModel.clearRemindRead("3");
			Intent intent = new Intent("com.bramero.vwechat.workCircleWarn");
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

			Map<String, String> map = new HashMap<String, String>();
			map.put("username", LoginUtil.getMemberID());
			map.put("status", "1");
			map.put("pageIndex", pageIndex + "");
			map.put("pageSize", pageSize + "");
			String responseBody = HttpUtil.getInstance().requestNormal(map, "1502");
			return responseBody;
		}

		protected void onPostExecute(String s) {
			// 关闭等待框
			super.onPostExecute(s);
			if (loadingDialog2 != null) {
				loadingDialog2.dismiss();
			}
			// With no network only the toast appears; the list, footer and pageIndex are left as
			// they are.
			if (checkNetwork(MyEndTaskActivity.this)) {
				if (s == null) {
					Toast.makeText(MyEndTaskActivity.this, "访问网络异常", Toast.LENGTH_SHORT).show();
					onLoadFailed();
					return;
				}
				if (s.equals("offline")) {
					showOfflineToast(MyEndTaskActivity.this);
					onLoadFailed();
					return;
				}
				// The list is cleared only after a usable response, so a failed refresh keeps the
				// old rows.
				if (refreshing) {
					tasks.clear();
				}
				try {
					JSONObject jsonObject = new JSONObject(s);
					jsonObject = new JSONObject(jsonObject.getString("response_body"));

					JSONArray array = jsonObject.getJSONArray("sendTaskList");
					for (int i = 0; i < array.length(); i++) {
						jsonObject = array.getJSONObject(i);
						TaskInfo task = ParseJSONTools.getInstance().parseObject("", jsonObject, TaskInfo.class);
						task.setListType("2");
						task.setSubject("1");
						tasks.add(task);
					}
					// With pageSize 15 and pageIndex 2: 30 tasks shows no toast, 22 gives 22 % 30
					// = 22 and shows it, and 45 gives 15 and shows it too.
					if (((tasks.size() % (pageSize * pageIndex)) != 0) || (tasks.size() == 0)) {
						Toast.makeText(MyEndTaskActivity.this, "数据已加载完毕", Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					// On a parse error, the tasks added before the failure are kept and updateList
					// still runs.
					e.printStackTrace();
				}
				firstLoad = false;
				updateList();
			}
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(refreshReceiver);
	}

	/** 列表的项击事件 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 1 maps to the first task; positions past the end, such as the footer's, fail
		// the size check and do nothing.
		position -= 1;
		if (position < tasks.size()) {
			Intent intent = new Intent(this, TaskDetail1Activity.class);
			intent.putExtra("TaskInfo", tasks.get(position));
			startActivityForResult(intent, 1);
		}
	}

	private void onLoadFailed() {
		// Rollback applies only to page loads: a failed load of page 3 returns pageIndex to 2 and
		// offers "load more" again.
		if (!refreshing && pageIndex > 1) {
			pageIndex -= 1;
			footerTextView.setText(R.string.load_more);
		}
		footerProgress.setVisibility(View.GONE);
		listView.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
	}

	/** 刷新列表 */
	public void onRefresh() {
		// Sets refreshing to true, which stays true until a scroll load sets it back to false, so
		// repeated refreshes always replace the list.
		pageIndex = 1;
		refreshing = true;
		new GetSendTask().execute(new Void[0]);
	}

}
