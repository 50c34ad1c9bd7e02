/*
 * Shows a paged list of tasks sent to the logged-in member and lets the user filter it by read
 * state, page through it and open each task. The four tab views, pull-to-refresh and scrolling to
 * the footer all start a GetReciveTask, which posts request "1502". Its onPostExecute fills
 * taskList and calls updateListView, which redraws the list and sets loadState. taskList,
 * pageIndex, refreshing, loadState and firstLoad are shared between the UI callbacks and that
 * result handler, so each new load first sets pageIndex and refreshing. Tapping an unread row
 * opens TaskDetail1Activity and starts a ReadTask that posts "1507".
 */
package com.bramero.vwechat.ui.im.work;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import com.bramero.vwechat.ui.im.adapter.ReciveTaskAdapter;
import com.bramero.vwechat.ui.im.model.TaskInfo;
import com.bramero.vwechat.ui.other.PullToRefreshListView;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.ui.applicationSequare.ParseJSONTools;
import com.bramero.vwechat.work.beach.model.WorkRemindModel;
import com.rennodor.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReciveTaskActivity extends BaseTaskActivity implements PullToRefreshListView.OnRefreshListener,
		AdapterView.OnItemClickListener, View.OnClickListener {

	private PullToRefreshListView listView;
	private ArrayList<TaskInfo> taskList = new ArrayList<TaskInfo>();
	private ACache cache3;
	private ReciveTaskAdapter adapter;
	private View footerView;
	private TextView footerText;
	private ProgressBar footerProgress;
	private View emptyFooterView;
	private LoadingDialog loadingDialog3;
	/**
	 * Set only by updateListView. Before the first response it is 0, and only the value 1 lets a
	 * scroll to the footer request another page.
	 */
	private int loadState;					// 1:可加载更多, 3:已全部加载, 4:无数据
	/**
	 * pageSize * pageIndex is the item count expected when every page so far came back full. It is
	 * used to decide whether more pages remain.
	 */
	private int pageSize = 0x0f;	//15			// 每页15个数据
	private int pageIndex = 1;				// 第一次开始加载第一页页数据
	/**
	 * When true, the next successful response replaces taskList instead of appending to it, and
	 * updateListView builds a new adapter.
	 */
	private boolean refreshing = false;		// 是否正在刷新
	/**
	 * Keeps the "all loaded" toast from showing after the very first response.
	 */
	private boolean firstLoad = true;		// 第一次加载
	private TextView defaultTab;
	private TextView unreadTab;
	private TextView readTab;
	private TextView doneTab;
	/**
	 * Filled in the order default, unread, read, done, so a list index here equals the pos
	 * argument of selectTab.
	 */
	private ArrayList<TextView> tabViews = new ArrayList<TextView>(4);
	/**
	 * Derived as tab index minus one. The default tab gives -1, which omits hasRead; unread gives
	 * 0, read gives 1, and the done tab gives 2.
	 */
	private int readFilter = -1; // 0:未读,1:已读 （不传为全部）

	/**
	 * Must run before initListView, which registers listeners on the listView assigned here.
	 */
	private void initHelpers() {
		cache3 = ACache.get(this);
		loadingDialog3 = new LoadingDialog(this, R.style.dialogNeed,"正在努力加载.....");
		// 初始化listView
		listView = (PullToRefreshListView) this.findViewById(R.id.my_recive_task_lv);
		listView.setOnItemClickListener(this);
	}

	private void initListView() {
		// footerText and footerProgress together show the load-more state. A visible progress bar
		// marks a page request in flight.
		View view = getLayoutInflater().inflate(R.layout.listview_footer1, null);
		footerView = view;
		footerText = (TextView) view.findViewById(R.id.listview_foot_more);
		footerProgress = (ProgressBar) view.findViewById(R.id.listview_foot_progress);
		listView.addFooterView(footerView);
		listView.setOnRefreshListener(this);
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				AlertDialog.Builder sb = new MyAlertDialog.Builder(MyReciveTaskActivity.this);
				
				// The adapter row id is used as an index into taskList. A negative id returns
				// without showing a menu.
				final int pos = (int) ((AdapterView.AdapterContextMenuInfo) menuInfo).id;
				if (pos < 0) {
					return;
				}
				
				sb.setTitle(taskList.get(pos).getTitle());
				// Splitting yields a one-entry array, so the which argument is not checked.
				sb.setItems("查看回执".split(";"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 转到回执情况清单
						Intent myIntent = new Intent();
						myIntent.setClass(MyReciveTaskActivity.this, ReplySituationActivity.class);
						myIntent.putExtra("TaskInfo", (Serializable) taskList.get(pos));
						startActivity(myIntent);
					}
				});
				sb.create().show();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// 滚动时一直回调，直到停止滚动
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Forwarded so PullToRefreshListView's own scroll handling still runs alongside
				// the paging logic set here.
				listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}

			// 当不滚动时 回调
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listView.onScrollStateChanged(view, scrollState);
				if (taskList.size() == 0) {
					return;
				}
				boolean scrollEnd = false;
				try {
					// The end is reached when the footer is the last visible row. Any exception is
					// treated as not at the end.
					if (view.getPositionForView(footerView) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				// A hidden progress bar means no page request is running, so repeated scroll
				// events cannot start a second one.
				if (footerProgress.getVisibility() == View.GONE ) {
					if (scrollEnd) {
						if (loadState == 1) {
							footerText.setText(R.string.load_ing);
							footerProgress.setVisibility(View.VISIBLE);
							// 加载更多
							pageIndex++;
							new GetReciveTask().execute();
						}
					}
				}
			}
		});
		defaultTab = (TextView) this.findViewById(R.id.default_tv_tag);
		unreadTab = (TextView) this.findViewById(R.id.unread_tv_tag);
		readTab = (TextView) this.findViewById(R.id.read_tv_tag);
		doneTab = (TextView) this.findViewById(R.id.done_tv_tag);
		tabViews.add(defaultTab);
		tabViews.add(unreadTab);
		tabViews.add(readTab);
		tabViews.add(doneTab);
	}

	private void bindTabClicks() {
		defaultTab.setOnClickListener(this);
		unreadTab.setOnClickListener(this);
		readTab.setOnClickListener(this);
		doneTab.setOnClickListener(this);
	}

	@SuppressLint("ResourceAsColor")
	private void selectTab(int pos) {
		readFilter = pos - 1;
		for (int i = 0; i < tabViews.size(); i++) {
			// The selected tab is made unclickable, so tapping it again does not reload.
			if (pos == i) {
				tabViews.get(i).setBackgroundColor(getResources().getColor(R.color.me_customermanager_tab_end));
				tabViews.get(i).setClickable(false);
			} else {
				tabViews.get(i).setBackgroundColor(getResources().getColor(R.color.me_customermanager_tab_before));
				tabViews.get(i).setClickable(true);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recive_task);
		initHelpers();
		initListView();
		bindTabClicks();
		// Dismissed again in GetReciveTask.onPostExecute.
		loadingDialog3.show();
		new GetReciveTask().execute();
	}

	@Override
	public void onClick(View v) {
		// Each tab resets to page one and sets refreshing, so its response replaces the list.
		// Unlike reloadWithTab, no loading dialog is shown.
		switch (v.getId()) {
		case R.id.default_tv_tag:
			selectTab(0);
			pageIndex = 1;
			refreshing = true;
			new GetReciveTask().execute();
			break;
		case R.id.unread_tv_tag:
			selectTab(1);
			pageIndex = 1;
			refreshing = true;
			new GetReciveTask().execute();
			break;
		case R.id.read_tv_tag:
			selectTab(2);
			pageIndex = 1;
			refreshing = true;
			new GetReciveTask().execute();
			break;
		case R.id.done_tv_tag:
			selectTab(3);
			pageIndex = 1;
			refreshing = true;
			new GetReciveTask().execute();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Every back press returns result code 100 to the caller before finishing.
			setResult(100, new Intent());
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is shifted by one to index taskList. Position 0 and rows past the end of
		// the list are ignored.
		if (position >= 1 && position - 1 < taskList.size()) {
			// 跳转到详情页
			Intent myIntent = new Intent();
			TaskInfo task = taskList.get(position - 1);
			myIntent.setClass(this, TaskDetail1Activity.class);
			myIntent.putExtra("TaskInfo", task);
			// Request code 1 is matched in onActivityResult, which reloads page one on RESULT_OK.
			startActivityForResult(myIntent, 1);
			// Only a task with status "0" is reported as read.
			if (task != null && StringUtils.isNotEmpty(task.getStatus())
					&& taskList.get(position - 1).getStatus().equals("0")) {
				new ReadTask(task).execute();
			}
		}
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		refreshing = true;
		new GetReciveTask().execute();
	}

	/**
	 * @param position
	 *            tab
	 */
	public void reloadWithTab(int position) {
		selectTab(position);
		pageIndex = 1;
		refreshing = true;
		// 加载数据
		loadingDialog3.show();
		new GetReciveTask().execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			// 回执完毕后，刷新数据
			onRefresh();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	class GetReciveTask extends AsyncTask<Void, Integer, String> {

		@Override
		protected String doInBackground(Void... args) {
			// Runs on every load, including later pages. It clears reminder "3" and broadcasts
			// workCircleWarn before the list request.
			WorkRemindModel.clearRemindRead("3");
			Intent intent1 = new Intent("com.bramero.vwechat.workCircleWarn");
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);

			HttpUtil h = HttpUtil.getInstance();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("toUserId", LoginUtil.getMemberID());
			params.put("pageIndex", pageIndex + "");
			params.put("pageSize", pageSize + "");
			// status is always "0". hasRead is sent only when a filter tab other than the default
			// is selected.
			params.put("status", "0");
			// 0:未读,1:已读不传为全部
			if (-1 != readFilter) {
				params.put("hasRead", readFilter + "");
			}
			String code = "1502";
			return h.requestNormal(params, code);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (loadingDialog3.isShowing())
				loadingDialog3.dismiss();
			// On any failure the current list is left untouched and endFailedLoad undoes the page
			// step.
			if (!checkNetwork(MyReciveTaskActivity.this)) {
				endFailedLoad();
				return;
			}
			if (result == null) {
				Toast.makeText(MyReciveTaskActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				endFailedLoad();
				return;
			} else if (result.equals("offline")) {
				showOfflineToast(MyReciveTaskActivity.this);
				endFailedLoad();
				return;
			}
			// Cleared only after the result passed the checks above, so a failed refresh keeps the
			// old rows. A non-"0000" code or a bad JSON response after this point still leaves the
			// list empty.
			if (refreshing) {
				taskList.clear();
			}
			// 解析 添加到任务列表中
			try {
				JSONObject obj = new JSONObject(result);
				if (!"0000".equals(obj.getString("response_code"))) {
					Toast.makeText(MyReciveTaskActivity.this, "服务器响应异常", Toast.LENGTH_SHORT).show();
				} else {
					JSONArray array = new JSONObject(obj.getString("response_body")).getJSONArray("sendTaskList");
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = array.getJSONObject(i);
						try {
							// An item that fails to parse is skipped and the rest are still added.
							TaskInfo t = ParseJSONTools.getInstance().parseObject("", item, TaskInfo.class);
							t.setListType("1");
							t.setSubject("0");
							taskList.add(t);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(MyReciveTaskActivity.this, "服务器响应异常", Toast.LENGTH_SHORT).show();
			}
			updateListView();
			// 后续加载结束，提示已经加载完毕
			if (((taskList.size() % (pageSize * pageIndex) != 0) || taskList.size() == 0) && !firstLoad) {
				Toast.makeText(MyReciveTaskActivity.this, "数据已加载完毕", Toast.LENGTH_SHORT).show();
			}
			firstLoad = false;
			refreshing = false;
		}
	}

	/**
	 * pageIndex is stepped back only if a load-more was in progress, shown by the visible progress
	 * bar. A failed refresh leaves it at 1.
	 */
	private void endFailedLoad() {
		if (footerProgress.getVisibility() == View.VISIBLE) {
			pageIndex--;
			footerText.setText(R.string.load_more);
			footerProgress.setVisibility(View.GONE);
		}
		refreshing = false;
		listView.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
	}

	private void updateListView() {

		// Any previous empty-state footer is removed first, so at most one is attached.
		if (emptyFooterView != null) {
			listView.removeFooterView(emptyFooterView);
		}
		if (taskList.size() == 0) {
			emptyFooterView = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
			((TextView) emptyFooterView.findViewById(R.id.listview_foot_more)).setText("没有收到新任务");
			((TextView) emptyFooterView.findViewById(R.id.listview_foot_more)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			listView.addFooterView(emptyFooterView);
			footerText.setVisibility(View.GONE);
		} else {
			if (emptyFooterView != null) {
				listView.removeFooterView(emptyFooterView);
			}
			footerText.setVisibility(View.VISIBLE);
		}
		// A new adapter is set on the first load and after every refresh; page appends only notify
		// the existing adapter.
		if (adapter != null && !refreshing) {
			adapter.notifyDataSetChanged();
		} else {
			int wid = getWindowManager().getDefaultDisplay().getWidth();
			adapter = new ReciveTaskAdapter(this, taskList, wid);
			listView.setAdapter(adapter);
		}
		listView.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
		// 根据任务数量设置ListView加载状态
		if (taskList.size() == 0) {
			loadState = 4;
			footerText.setText(R.string.load_empty);
		} else if (taskList.size() < pageSize * pageIndex) {
			loadState = 3;
			adapter.notifyDataSetChanged();
			footerText.setText(R.string.load_full);
		} else if (taskList.size() == pageSize * pageIndex) {
			loadState = 1;
			adapter.notifyDataSetChanged();
			footerText.setText(R.string.load_more);
		}
		// Hiding the progress bar re-enables scroll-triggered loading in onScrollStateChanged.
		footerProgress.setVisibility(View.GONE);
		if (loadingDialog3 != null) {
			loadingDialog3.dismiss();
		}
	}

	/**
	 * Posts request "1507" with the member as fromUserId and the tapped task's id.
	 */
	class ReadTask extends AsyncTask<Integer, Integer, String> {

		// Taken on the UI thread at the tap: a list load ending meanwhile clears and refills
		// taskList there, so neither thread reads it by index later.
		private final TaskInfo task;

		ReadTask(TaskInfo task) {
			this.task = task;
		}

		@Override
		protected String doInBackground(Integer... params) {
			HttpUtil h = HttpUtil.getInstance();
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("fromUserId", LoginUtil.getMemberID());
			param.put("sendTaskId", task.getId());
			String code = "1507";
			return h.requestNormal(param, code);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Null, empty and "offline" results are dropped silently. The status stays "0", so
			// tapping the task again sends the request again.
			if (result == null || "".equals(result)) {
				return;
			} else if (result.equals("offline")) {
				return;
			}
			// 标记已读 做修改
			try {
				JSONObject obj = new JSONObject(result);
				if ("0000".equals(obj.getString("response_code"))) {
					// The tapped task is marked read locally only on a successful response.
					task.setStatus("1");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
