/*
 * Shows the tasks the logged-in member has sent, one page at a time. GetSendTask posts request
 * "1502" with the member id, status "0", pageIndex and pageSize. On the UI thread it appends the
 * parsed TaskInfo rows to taskList, replacing them instead on a refresh, and updateTaskList then
 * redraws the list and footers. A pull-to-refresh, the two task broadcasts or an OK result from
 * the detail screen call onRefresh, which returns to page 1. Scrolling to the load-more footer
 * requests the next page. pageIndex, refreshing and firstLoad are shared between these paths, and
 * restoreAfterFailure undoes a failed page step.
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我发出的工作任务
 */
public class MySendTaskActivity extends BaseTaskActivity implements
		AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener {
	// 任务列表
	private ArrayList<TaskInfo> taskList = new ArrayList<TaskInfo>();
	private SendTaskAdapter adapter;
	private ACache cache4;
	private LoadingDialog loadingDialog4;
	private PullToRefreshListView listView;
	// 页脚
	private View emptyFooter;
	private View loadMoreFooter;
	private TextView footerText;
	private ProgressBar footerProgress;
	/**
	 * One-based page number; a load-more scroll raises it before the request, and
	 * restoreAfterFailure lowers it again if that request fails.
	 */
	private int pageIndex = 1;
	private int pageSize = 15;
	/**
	 * Starts at 0, so load-more stays off until the first updateTaskList; only state 1 lets a
	 * scroll start another page.
	 */
	private int loadState;
	/**
	 * Set by onRefresh; makes onPostExecute clear the list and updateTaskList build a new adapter.
	 */
	private boolean refreshing = false;
	/**
	 * True only until the first response is handled; it hides the "all loaded" toast and skips the
	 * page rollback for the initial request.
	 */
	private boolean firstLoad = true;

	/**
	 * Any action added to refreshFilter in onCreate reloads from page 1.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onRefresh();
		}
	};

	private IntentFilter refreshFilter = new IntentFilter();

	/***
	 * 更新任务列表UI
	 */
	private void updateTaskList() {
		// Drops the previous empty-state footer first, so at most one is ever attached.
		if (emptyFooter != null) {
			listView.removeFooterView(emptyFooter);
		}
		if (taskList.size() == 0) {
			emptyFooter = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
			((TextView) emptyFooter.findViewById(R.id.listview_foot_more)).setText("你还没创建新任务");
			((TextView) emptyFooter.findViewById(R.id.listview_foot_more)).setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
			listView.addFooterView(emptyFooter);
			footerText.setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.send_task_flag_tv)).setVisibility(View.GONE);
			if (emptyFooter != null) {
				listView.removeFooterView(emptyFooter);
			}
			footerText.setVisibility(View.VISIBLE);
		}

		// A refresh binds a fresh adapter over the cleared list; otherwise the existing adapter is
		// just notified.
		if (adapter == null || refreshing) {
			adapter = new SendTaskAdapter(this, taskList);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

		// 更新下拉刷新的最后更新时间
		listView.setLastUpdated(getString(R.string.pull_to_refresh_update)
				+ new Date().toLocaleString());

		// 加载状态 1完成/等待加载 3完成/无更多数据 4无数据
		if (taskList.size() == 0) {
			loadState = 4;
			footerText.setText(R.string.load_empty);
		} else if (taskList.size() < (pageSize * pageIndex)) {
			loadState = 3;
			adapter.notifyDataSetChanged();
			footerText.setText(R.string.load_full);
		} else if (taskList.size() == (pageSize * pageIndex)) {
			loadState = 1;
			adapter.notifyDataSetChanged();
			footerText.setText(R.string.load_more);
		}
		footerProgress.setVisibility(View.GONE);
	}

	private void restoreAfterFailure() {
		// Only a load-more request raised pageIndex, so only then is it stepped back and the
		// footer reset; a refresh or first load stays on page 1.
		if (!refreshing && !firstLoad) {
			pageIndex = pageIndex - 1;
			footerText.setText(R.string.load_more);
			footerProgress.setVisibility(View.GONE);
		}
		refreshing = false;
	}

	private void initViews() {
		loadingDialog4 = new LoadingDialog(this, R.style.dialogNeed, "正在努力加载.....");
		cache4 = ACache.get(this);
		listView = findViewById(R.id.my_send_task_lv);
	}

	private void setupListView() {
		loadMoreFooter = getLayoutInflater().inflate(R.layout.listview_footer1, null);
		footerText = (TextView) loadMoreFooter.findViewById(R.id.listview_foot_more);
		footerProgress = (ProgressBar) loadMoreFooter.findViewById(R.id.listview_foot_progress);
		listView.addFooterView(loadMoreFooter);
		listView.setOnItemClickListener(this);
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {//列表长按菜单

			public void onCreateContextMenu(ContextMenu menu, View v,
											ContextMenu.ContextMenuInfo menuInfo) {
				AlertDialog.Builder builder = new MyAlertDialog.Builder(MySendTaskActivity.this);
				// The menu info id is used as an index into taskList; out-of-range values return
				// without showing the dialog.
				final int position = (int) ((AdapterView.AdapterContextMenuInfo) menuInfo).id;
				if (position < 0 || position >= MySendTaskActivity.this.taskList.size()) {
					return;
				}
				builder.setTitle(MySendTaskActivity.this.taskList.get(position).getTitle());
				String str = "查看回执";
				// The split yields one entry, so every click opens the receipt screen for the
				// pressed task.
				String[] items = str.split(";");
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setClass(MySendTaskActivity.this,ReplySituationActivity.class);//任务回执
						intent.putExtra("TaskInfo",MySendTaskActivity.this.taskList.get(position));
						startActivity(intent);
					}
					});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
		listView.setOnRefreshListener(this);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The list view's own scroll handlers are called first, then the load-more check
				// runs.
				listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listView.onScrollStateChanged(view, scrollState);
				// 数据为空--不用继续下面代码了
				if (taskList.size() == 0)
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// At the end only when the load-more footer is the last visible row; any
					// exception counts as not at the end.
					if (view.getPositionForView(loadMoreFooter) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				// A hidden progress bar means no page request is pending; together with state 1
				// (last page was full) this stops duplicate requests.
				if (footerProgress.getVisibility() == View.GONE && scrollEnd && loadState == 1) {
					footerText.setText(R.string.load_ing);
					footerProgress.setVisibility(View.VISIBLE);
					pageIndex = pageIndex + 1;
					new GetSendTask().execute();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches onItemClick's startActivityForResult, and -1 is
		// Activity.RESULT_OK.
		if (1 == requestCode && resultCode == -1) {
			onRefresh();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		item.getItemId();
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_send_task);

		// Either action triggers refreshReceiver; it is unregistered in onDestroy.
		refreshFilter.addAction("new_task_action");
		refreshFilter.addAction("end_task_action");
		registerReceiver(refreshReceiver, refreshFilter);

		initViews();
		setupListView();
		// 开启后台线程执行耗时操作
		loadingDialog4.show();
		new GetSendTask().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(refreshReceiver);
	}

	/**
	 * 任务点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Adapter positions run one ahead of taskList, so position 0 and rows past the list's end
		// are ignored.
		if (position - 1 < taskList.size() && position > 0) {
			Intent intent = new Intent(MySendTaskActivity.this, TaskDetail1Activity.class);
			intent.putExtra("TaskInfo", taskList.get(position - 1));
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * 刷新数据
	 */
	@Override
	public void onRefresh() {
		pageIndex = 1;
		refreshing = true;
		new GetSendTask().execute();
	}

	/**
	 * 获取我发出的任务
	 */
	class GetSendTask extends AsyncTask<Void, Integer, String> {
		protected String doInBackground(Void... param) {
			// Runs on the worker thread before every page request and then broadcasts locally;
			// pageIndex is read at this moment.
			WorkRemindModel.clearRemindRead("3");

			Intent i = new Intent("com.bramero.vwechat.workCircleWarn");
			LocalBroadcastManager.getInstance(context).sendBroadcast(i);

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("fromUserId", LoginUtil.getMemberID());
			params.put("status", "0");
			params.put("pageIndex", "" + pageIndex);
			params.put("pageSize", "" + pageSize);
			String taskResult = HttpUtil.getInstance().requestNormal(params,
					"1502");
			return taskResult;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (loadingDialog4 != null) {
				loadingDialog4.dismiss();
			}
			// Each failure path (no network, null result, "offline") keeps taskList unchanged and
			// returns before firstLoad and refreshing are reset.
			if (!checkNetwork(MySendTaskActivity.this)) {
				restoreAfterFailure();
				return;
			}
			if (result == null) {
				Toast.makeText(MySendTaskActivity.this, "访问网络异常", Toast.LENGTH_SHORT)
						.show();
				restoreAfterFailure();
				return;
			}
			if (result.equals("offline")) {
				showOfflineToast(MySendTaskActivity.this);
				restoreAfterFailure();
				return;
			}
			// Clearing waits until a usable response arrives, so a failed refresh keeps the rows
			// already shown.
			if (refreshing) {
				taskList.clear();
			}
			try {
				JSONObject jsonObject1 = new JSONObject(result);
				// 返回消息体
				JSONObject jsonObject2 = new JSONObject(jsonObject1
						.getString("response_body"));
				// 解析消息体中的任务列表
				JSONArray jsonArray = jsonObject2.getJSONArray("sendTaskList");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					TaskInfo taskInfo = ParseJSONTools.getInstance().parseObject(
							"", jsonObject, TaskInfo.class);
					taskInfo.setListType("0");
					taskInfo.setSubject("0");
					taskList.add(taskInfo);
				}
				// Example: 15 rows on page 1 gives 15 % 15 = 0, so no toast; 22 rows on page 2
				// gives 22 % 30 = 22, so the "all loaded" toast shows unless this is the first
				// load.
				if ((taskList.size() % (pageSize * pageIndex)) != 0
						|| taskList.size() == 0) {
					if (!firstLoad) {
						Toast.makeText(MySendTaskActivity.this, "数据已加载完毕", Toast.LENGTH_SHORT).show();
					}
				}

			} catch (Exception e) {
				// A parse error is only logged. Control still resets the flags and redraws with
				// whatever rows were added, which may be none after a refresh has cleared the
				// list.
				e.printStackTrace();
			}

			// 数据已加载
			firstLoad = false;
			refreshing = false;
			updateTaskList();
		}
	}
}
