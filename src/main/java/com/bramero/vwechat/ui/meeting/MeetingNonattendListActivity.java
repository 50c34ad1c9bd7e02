/*
 * Shows a list of meetings fetched from the server with the request flag ifAttend set to "0",
 * optionally filtered by status. myInitData sends the request on an AsyncTask. dealWithResult
 * parses the JSON on the main thread into the shared listItems list and posts a Message to
 * handler. The handler builds or updates the adapter and sets the footer state that the scroll
 * listener reads to decide whether to load more. Paging works by doubling pageSize and reloading
 * the whole list, not by appending pages.
 */
package com.bramero.vwechat.ui.meeting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.meeting.db.MeetingDBHelp;
import com.bramero.vwechat.ui.meeting.db.MeetingDao;
import com.bramero.vwechat.ui.meeting.model.MeetingList;
import com.bramero.vwechat.ui.other.PullToRefreshListView;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.util.URLConnect;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "UseSparseArrays", "DefaultLocale" })
public class MeetingNonattendListActivity extends BaseActivity {
	Button btn_edit;
	LinearLayout ll_cancel;
	LinearLayout ll_create;

	// Footer state set by the handler after each load; the scroll listener requests more rows only
	// when it is 1.
	private int curLvDataState;

	// Shared result list: cleared and refilled by dealWithResult on every load, then copied into
	// the adapter and sized against pageSize by the handler.
	private List<MeetingList> listItems = new ArrayList<MeetingList>();
	MeetingDao mDao;
	LoadingDialog dlg;

	MeetingDBHelp dbHelp = null;
	SQLiteDatabase database = null;
	PullToRefreshListView lv_list;
	String currentUser;
	String currentUsername;
	private TextView lvComment_foot_more;
	private ProgressBar lvComment_foot_progress;
	private View lvComment_footer;

	private ACache mCache;
	// 状态
	private String status = "";
	// Server time from the last response; the adapter subtracts it from each start time to build
	// countdowns, so it must parse with the adapter's "yyyy-MM-dd HH:mm:ss" format.
	String refreshTime = "";
	// pageIndex is sent unchanged, while "load more" doubles pageSize (15, 30, 60...) and
	// refetches everything, so listItems always holds the first pageSize rows.
	int pageIndex = 1;
	int pageSize = 15;
	private static final int myPageSize = 15;

	private Intent intent;

	MyListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.meeting_nonattend_list);
		mDao = MeetingDao.getInstance(VWeChatApplication.getInstance()
				.getApplicationContext());
		mCache = ACache.get(this);
		initView();
		initListener();
	}

	@Override
	protected void onDestroy() {
		// Both handles are null-checked, so the screen can be destroyed without either having been
		// opened.
		if (database != null) {
			database.close();
		}
		if (dbHelp != null) {
			dbHelp.close();
		}
		super.onDestroy();
	}

	private void initView() {
		// The footer is inflated once; the scroll listener compares its list position with the
		// last visible position to detect the end of the list.
		lvComment_footer = getLayoutInflater().inflate(
				R.layout.listview_footer1, null);
		lvComment_foot_more = (TextView) lvComment_footer
				.findViewById(R.id.listview_foot_more);
		lvComment_foot_progress = (ProgressBar) lvComment_footer
				.findViewById(R.id.listview_foot_progress);

		btn_edit = (Button) findViewById(R.id.btn_edit);
		ll_cancel = (LinearLayout) findViewById(R.id.ll_cancel);
		ll_create = (LinearLayout) findViewById(R.id.ll_create);
		lv_list = (PullToRefreshListView) findViewById(R.id.lv_list);

		// The footer is added before any adapter is set, which is done only later in the handler.
		lv_list.addFooterView(lvComment_footer);

		// The cached user id and the member name resolved from it are both sent with every list
		// request.
		currentUser = mCache.getAsString("userName");
		WeixinService mWeixinService = new WeixinService();
		currentUsername = mWeixinService.getWeixinMenberNameByNum(currentUser,
				this);
	}

	// type selects the follow-up: 0 shows a blocking dialog, 1 is load-more, 3 is pull-to-refresh;
	// it travels to the handler as msg.arg1.
	private void myInitData(int type) {
		// 隐藏会议提醒
		Intent intent = new Intent("com.bramero.vwechat.workCircleWarn");
		intent.putExtra("WORK_TYPE", 1003);
		intent.putExtra("IS_SHOW", false);
		sendBroadcast(intent);

		if (type == 0) {
			dlg = new LoadingDialog(this, R.style.dialogNeed, "请稍候...");
			dlg.show();
		}

		// The network call runs in doInBackground, and onPostExecute runs on the main thread, so
		// listItems is only touched from the UI thread.
		new AsyncTask<Void, Integer, String>() {
			@Override
			protected String doInBackground(Void... params) {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("userId", currentUser);
				param.put("username", currentUsername);

				param.put("ifAttend", "0");
				// An empty status means no status filter is sent; setStatus sets it.
				if (!"".equals(status)) {
					param.put("status", status);
				}

				param.put("pageIndex", pageIndex + "");
				param.put("pageSize", pageSize + "");

				String content = URLClientUtil.AccessWeb(param,
						URLConnect.getUrl(getApplicationContext())
								+ "meeting.do?act=getMeetingList");

				return content;
			}

			protected void onPostExecute(String result) {
				dealWithResult(result, type);
			}

		}.execute();
	}

	// An empty result yields what=0. Otherwise types 0 and 3 yield what=1, which builds a new
	// adapter, and type 1 yields what=2, which refreshes the existing one. Any parse exception
	// turns what into 0. The finally block guarantees exactly one message per non-empty result.
	private void dealWithResult(String result, int type) {
		Message msg = new Message();
		msg.arg1 = type;
		if (result.equals("")) {
			msg.what = 0;
			handler.sendMessage(msg);
		} else {
			try {
				// The list is cleared before parsing, so a failure part-way leaves it empty or
				// partly filled, and case 0 of the handler then shows exactly that.
				listItems.clear();
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray("resultData");
				refreshTime = jsonObject.getString("serverTime");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
					MeetingList info = new MeetingList();
					info.setMeetingId(jsonObject2.getInt("pk_meeting"));
					info.setMeetingContent(getEmpty(jsonObject2
							.getString("content")));
					info.setMeetingTheme(getEmpty(jsonObject2
							.getString("subject")));
					info.setMeetingFile(getEmpty(jsonObject2
							.getString("attach")));
					info.setMeetingTime(getEmpty(jsonObject2
							.getString("startTime")));
					info.setMeetingType(getEmpty(jsonObject2.getString("status")));
					info.setMeetingCreaterId(getEmpty(jsonObject2
							.getString("fromUserId")));
					info.setMeetingCreator(getEmpty(jsonObject2
							.getString("fromUserName")));
					info.setMeetingImport(getEmpty(jsonObject2
							.getString("summary")));
					info.setReserver1(getEmpty(jsonObject2.getString("talkStatus")));// 洽谈状态APP
					info.setMeetingAboutName(getEmpty(jsonObject2
							.getString("toUserName")));
					info.setMeetingAboutToUserID(getEmpty(jsonObject2
							.getString("toUserId")));
					info.setReserver2(currentUser);// 用户ID
					info.setReserver3(getEmpty(jsonObject2.getString("reserve3")));
					listItems.add(info);
				}

				if (type == 0 || type == 3) {
					msg.what = 1;// list刷新
				} else {
					msg.what = 2;// list更新
				}
			} catch (Exception e) {
				msg.what = 0;
			} finally {
				handler.sendMessage(msg);
			}
		}
	}

	String getEmpty(String param) {
		return param == null ? "" : param;
	}

	private void initListener() {
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 and the footer are ignored here; rows react through the click
				// listener each row view gets in getView.
				if (position == 0 || view == lvComment_footer) {
					return;
				} else {
				}
			}
		});

		lv_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Scroll events are forwarded so PullToRefreshListView keeps tracking its pull
				// header.
				lv_list.onScrollStateChanged(view, scrollState);
				if (listItems.size() == 0) {
					return;
				}

				boolean scrollEnd = false;
				// Any exception while locating the footer counts as not at the end.
				try {
					if (view.getPositionForView(lvComment_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				// Loading more needs the progress bar hidden (no load in flight), the footer
				// visible, and state 1. Example: 15 rows shown with pageSize 15 → pageSize becomes
				// 30 and the first 30 rows are requested.
				if (lvComment_foot_progress.getVisibility() == View.GONE
						&& scrollEnd && curLvDataState == 1) {
					lvComment_foot_more.setText(R.string.load_ing);
					lvComment_foot_progress.setVisibility(View.VISIBLE);
					pageSize = pageSize * 2;
					myInitData(1);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lv_list.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});

		lv_list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh resets the doubled page size so only the first 15 rows are
				// reloaded.
				pageSize = 15;
				myInitData(3);
			}
		});

		ll_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ll_create.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeetingNonattendListActivity.this,
						CreateMeettingActivity.class);
				startActivity(intent);
				// The list is closed after opening the create screen, so going back from there
				// skips this list.
				finish();
			}
		});
	}

	// Created on the main thread, so messages from dealWithResult are handled there too.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (dlg != null && dlg.isShowing()) {
					dlg.dismiss();
					dlg.cancel();
				}
				// The network toast appears only when detect(...) returns true; the list is still
				// rebound to whatever listItems holds.
				if (detect(MeetingNonattendListActivity.this)) {
					UIHelper.ToastMessage(MeetingNonattendListActivity.this,
							"连接异常,请检查网络");
				}
				adapter = new MyListAdapter(MeetingNonattendListActivity.this,
						listItems);
				lv_list.setAdapter(adapter);
				break;
			case 1:
				if (dlg != null && dlg.isShowing()) {
					dlg.dismiss();
					dlg.cancel();
				}
				adapter = new MyListAdapter(MeetingNonattendListActivity.this,
						listItems);
				lv_list.setAdapter(adapter);
				break;
			case 2:
				// The adapter exists here: type 1 is only sent when curLvDataState is 1, which is
				// set only after case 0 or 1 created an adapter.
				adapter.setChatList(listItems);
				break;

			default:
				break;
			}

			System.out.println("dev -----list长度：" + listItems.size()
					+ "   pageSize长度：" + pageSize);

			// 4: 无数据, 3: 已全部加载, 1: 可加载更多
			if (listItems.size() == 0) {
				curLvDataState = 4;
				lvComment_foot_more.setText(R.string.load_empty);
			} else if (listItems.size() < pageSize) {
				curLvDataState = 3;
				adapter.notifyDataSetChanged();
				lvComment_foot_more.setText(R.string.load_full);
			} else if (listItems.size() == pageSize) {
				curLvDataState = 1;
				adapter.notifyDataSetChanged();
				lvComment_foot_more.setText(R.string.load_more);
			}
			// Hiding the progress bar re-enables the load-more check in the scroll listener.
			lvComment_foot_progress.setVisibility(View.GONE);

			// Only a pull-to-refresh load (arg1 3) closes the refresh header and scrolls back to
			// the top.
			if (msg.arg1 == 3) {
				lv_list.onRefreshComplete(getString(R.string.pull_to_refresh_update)
						+ new Date().toLocaleString());
				lv_list.setSelection(0);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		// false is returned for every key, including Back after finish(), so the event is never
		// reported as handled.
		return false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Resets the pull header when the user returns to this screen.
		lv_list.onRefreshComplete();
	}

	public void refresh() {
		myInitData(0);
	}

	// id 0 clears the filter; any other id is shifted down by one, e.g. id 2 sends status "1". It
	// then reloads with the loading dialog.
	public void setStatus(int id) {
		if (id == 0) {
			status = "";
		} else {
			status = (id - 1) + "";
		}
		myInitData(0);
	}

	// Holds its own copy of the meetings, so later changes to listItems show only after
	// setChatList or a new adapter.
	public class MyListAdapter extends BaseAdapter {
		private List<MeetingList> meetingList = new ArrayList<MeetingList>();
		private LayoutInflater layoutInflater;
		private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		public MyListAdapter(Context context, List<MeetingList> meetingList) {
			this.layoutInflater = LayoutInflater.from(context);
			this.meetingList.clear();
			this.meetingList.addAll(meetingList);
		}

		public void setChatList(List<MeetingList> chatList) {
			this.meetingList.clear();
			this.meetingList.addAll(chatList);
		}

		@Override
		public int getCount() {
			return meetingList != null ? meetingList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the MeetingList row.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "NewApi", "ResourceAsColor" })
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ListItemsView listItemsView;
			// Row views are recycled; the holder stored in the tag saves repeated findViewById
			// calls.
			if (convertView == null) {
				listItemsView = new ListItemsView();
				convertView = layoutInflater.inflate(
						R.layout.meeting_main_list_item, null);

				listItemsView.ll_all_bg = (LinearLayout) convertView
						.findViewById(R.id.ll_all_bg);
				listItemsView.tv_meeting_theme = (TextView) convertView
						.findViewById(R.id.tv_meeting_theme);
				listItemsView.iv_fujian = (ImageView) convertView
						.findViewById(R.id.iv_fujian);
				listItemsView.tv_about_name = (TextView) convertView
						.findViewById(R.id.tv_about_name);
				listItemsView.tv_meeting_time = (TextView) convertView
						.findViewById(R.id.tv_meeting_time);
				listItemsView.tv_meeting_state = (TextView) convertView
						.findViewById(R.id.tv_meeting_state);

				convertView.setTag(listItemsView);
			} else {
				listItemsView = (ListItemsView) convertView.getTag();
			}
			final int pos = position;
			// The click listener is reattached on every bind so a recycled view opens the meeting
			// now bound to it.
			final MeetingList info = meetingList.get(pos);
			changeState(listItemsView, info);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					intent = new Intent(MeetingNonattendListActivity.this,
							MeetingDetailActivity.class);
					intent.putExtra("meetingId", info.getMeetingId());
					intent.putExtra("meetingTheme", info.getMeetingTheme());
					intent.putExtra("meetingAboutName",
							info.getMeetingAboutName());
					intent.putExtra("meetingAboutToUserId",
							info.getMeetingAboutToUserID());
					intent.putExtra("meetingCreaterId",
							info.getMeetingCreaterId());
					intent.putExtra("talkStatus", info.getReserver1());

					intent.putExtra("meetingType", info.getMeetingType());
					intent.putExtra("meetingContent", info.getMeetingContent());
					intent.putExtra("meetingFile", info.getMeetingFile());
					intent.putExtra("meetingAttend", "0");
					intent.putExtra("meetingTime", info.getMeetingTime());
					// meetingState: type "0" → "0". Type "1" → "0" if the start is before
					// refreshTime, else "1" only if more than 10 minutes remain (25 min → "1", 8
					// min → "0"). Any other type → "2". meetingStateInt is set only in the
					// not-yet-started branch, and a ParseException adds no meetingState.
					if (info.getMeetingType().equals("0")) {
						intent.putExtra("meetingState", "0");
					} else if (info.getMeetingType().equals("1")) {
						try {
							long millisecond = sdf.parse(info.getMeetingTime())
									.getTime()
									- sdf.parse(refreshTime).getTime();
							if (millisecond < 0) {
								intent.putExtra("meetingState", "0");
							} else {
								int minute = (int) (millisecond / 1000 / 60);
								intent.putExtra("meetingState", minute > 10 ? "1" : "0");
								intent.putExtra("meetingStateInt", minute > 10 ? 1 : 0);
							}
						} catch (ParseException e) {
							System.out.println(e);
						}
					} else {
						intent.putExtra("meetingState", "2");
					}
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Colours the row by meeting type ("0", "1", anything else) and, for type "1", turns start
		 * time minus refreshTime into a countdown label.
		 */
		private void changeState(ListItemsView listItemsView, MeetingList info) {
			if (info.getMeetingType().equals("0")) {
				listItemsView.ll_all_bg.setBackgroundColor(getResources()
						.getColor(R.color.meeting_red));// 设置背景颜色
				listItemsView.tv_meeting_theme.setTextColor(getResources()
						.getColor(R.color.black));
				listItemsView.tv_about_name.setTextColor(getResources()
						.getColor(R.color.meeting_blue));
				listItemsView.tv_meeting_time.setTextColor(getResources()
						.getColor(R.color.meeting_gray));

				listItemsView.tv_meeting_state.setTextColor(getResources()
						.getColor(R.color.meeting_red));
				listItemsView.tv_meeting_state.setText("进行中...");
			} else if (info.getMeetingType().equals("1")) {
				listItemsView.ll_all_bg.setBackgroundColor(getResources()
						.getColor(R.color.meeting_blue));// 设置背景颜色
				listItemsView.tv_meeting_theme.setTextColor(getResources()
						.getColor(R.color.black));
				listItemsView.tv_about_name.setTextColor(getResources()
						.getColor(R.color.meeting_blue));
				listItemsView.tv_meeting_time.setTextColor(getResources()
						.getColor(R.color.meeting_gray));

				listItemsView.tv_meeting_state.setTextColor(getResources()
						.getColor(R.color.meeting_red));

				try {
					long millisecond = sdf.parse(info.getMeetingTime())
							.getTime()
							- sdf.parse(refreshTime).getTime();
					if (millisecond <= 0) {
						listItemsView.tv_meeting_state.setText("即将开始");
					} else {
						// Example: 45000 ms → minute 0, second 45 → "45秒"; 12 minutes → "12分钟";
						// more than 30 minutes → "未开始".
						int minute = (int) (millisecond / 1000 / 60);
						int second = (int) (millisecond / 1000);
						if(minute==0){
							listItemsView.tv_meeting_state.setText(second==0?"即将开始":second+"秒");
						}else{
							listItemsView.tv_meeting_state.setText(minute>30?"未开始":minute + "分钟");
						}
					}
				} catch (ParseException e) {
					System.out.println(e);
				}
			} else {
				listItemsView.ll_all_bg.setBackgroundColor(getResources()
						.getColor(R.color.meeting_gray));// 设置背景颜色
				listItemsView.tv_meeting_theme.setTextColor(getResources()
						.getColor(R.color.meeting_gray));
				listItemsView.tv_about_name.setTextColor(getResources()
						.getColor(R.color.meeting_gray));
				listItemsView.tv_meeting_time.setTextColor(getResources()
						.getColor(R.color.meeting_gray));

				listItemsView.tv_meeting_state.setTextColor(getResources()
						.getColor(R.color.meeting_gray));
				listItemsView.tv_meeting_state.setText("已结束");
			}

			listItemsView.tv_meeting_theme.setText(info.getMeetingTheme());
			listItemsView.tv_meeting_time.setText(info.getMeetingTime());
			String lookPeople = info.getMeetingAboutName();
			// More than six comma-separated names, e.g. "a,b,c,d,e,f,g", get the "等人" suffix
			// appended to the full list.
			if(lookPeople.split(",").length>6){
				lookPeople += "等人";
			}
			listItemsView.tv_about_name.setText(lookPeople);
		}

		public final class ListItemsView {
			LinearLayout ll_all_bg;
			TextView tv_meeting_theme;
			ImageView iv_fujian;
			TextView tv_about_name;
			TextView tv_meeting_time;
			TextView tv_meeting_state;

		}
	}
}
