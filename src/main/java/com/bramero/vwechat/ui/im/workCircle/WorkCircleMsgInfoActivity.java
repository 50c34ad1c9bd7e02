/*
 * Shows the logged-in member's work-circle reply messages, read from the local ACache rather than
 * the network. On create, a background task takes the pending "new" JSON list out of the cache,
 * turns each WorkCircleReply into a WorkCircleMsg, sorts them and signals the handler to install
 * the adapter. Earlier messages come from a separate per-member history key on a worker thread, in
 * pages that grow by ten as the footer is tapped or scrolled into view, and the handler then
 * redraws the list and sets the footer state. When the user leaves through the top-left button or
 * the back key, the consumed new JSON is appended to the history key, so the next visit shows it
 * as history.
 */
package com.bramero.vwechat.ui.im.workCircle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.model.WorkCircleReply;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.view.workCircleListView.PullToRefreshListView;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.im.workCircle.model.WorkCircleMsg;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WorkCircleMsgInfoActivity extends BaseActivity{

	// 刷新ListView
	private PullToRefreshListView listView;
	private WorkCircleMsgAdapter adapter;
	private LinearLayout leftButton;
	LinearLayout rightButton;
	private ACache cache;
	private View footerView;// 脚部view
	private TextView footerText;
	private ProgressBar footerProgress;
	private int loadState; // 标志脚部View 0可点击加载历史消息，1可滚动加载更多，3已经全部加载完，加载不出更多,4.没有任何数据显示
	LoadingDialog loadingDialog;
	/**
	 * Filled only by loadNewMessages; historyMessages is rebuilt on each loadHistory call as the
	 * first entries of allMessages.
	 */
	private final List<WorkCircleMsg> newMessages = new ArrayList<WorkCircleMsg>(); // 最新的
	private final List<WorkCircleMsg> historyMessages = new ArrayList<WorkCircleMsg>(); // 历史消息
	/**
	 * Number of history entries requested next; it starts at 10 and grows by 10 with each
	 * scroll-triggered load, and the handler compares it with totalCount.
	 */
	int pageSize = 10; // 显示历史记录条数
	/**
	 * 刷新列表及脚部状态
	 */
	Handler handler = new Handler() {
		// what 0 creates the adapter over newMessages and sets the footer to tap-to-load. Any
		// other value redraws both lists, and what 1 also picks the footer state. Example:
		// totalCount 25, pageSize 10, 10 history entries gives state 1; pageSize 30 with 25
		// entries gives state 3 and removes the footer.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				// 初始化adapter
				adapter = new WorkCircleMsgAdapter(WorkCircleMsgInfoActivity.this, newMessages);
				listView.setAdapter(adapter);
				loadState = 0;
				footerText.setText(getString(R.string.view_earlier_messages));
				footerProgress.setVisibility(View.GONE);
			} else {
				// Relies on the adapter created by the what 0 branch.
				adapter.replaceItems(newMessages, historyMessages);
				adapter.notifyDataSetChanged();
				if (msg.what == 1) {
					if (historyMessages.size() == 0 && newMessages.size() == 0) {
						// 第一次登进来就没有一条消息
						loadState = 4;
						if (listView.getFooterViewsCount() == 0)
							listView.addFooterView(footerView);
						footerText.setText(R.string.load_empty);
					} else {
						if (pageSize != totalCount && historyMessages.size() >= pageSize) {
							// 显示的消息不少于加载的条数，证明可能还有历史消息
							if (listView.getFooterViewsCount() == 0) {
								listView.addFooterView(footerView);
							}
							loadState = 1;
							footerText.setText(R.string.load_more);
						} else {
							loadState = 3;
							listView.removeFooterView(footerView);
						}
					}
				}
			}
			// Hiding the progress bar lets the scroll listener, which only starts a load while it
			// is GONE, request the next page.
			footerProgress.setVisibility(View.GONE);
		}

	};

	/**
	 * Raw JSON taken out of the cache, kept so saveHistory can merge it into history; the
	 * clear-all action empties it.
	 */
	String newMessagesJson = "";
	/**
	 * Size of the stored history list as of the last loadHistory call.
	 */
	int totalCount = 0;
	/**
	 * Full converted and sorted history; built when loadHistory receives 10, and later pages take
	 * slices of it.
	 */
	List<WorkCircleMsg> allMessages = new ArrayList<WorkCircleMsg>(); // 缓存消息

	/**
	 * 从本地获取历史纪录
	 */
	private void loadHistory(final int loadNum) {
		Thread thread = new Thread() {
			public void run() {
				String historyMsg = cache.getAsString("WORK_CIRCLE_MSG_HISTORY_NEW_"+LoginUtil.getMemberID(WorkCircleMsgInfoActivity.this.ctx));
				if (!StringUtils.isEmpty(historyMsg)) {
					List<WorkCircleReply> msg = JSON.parseArray(historyMsg, WorkCircleReply.class);
					if(null != msg && msg.size() > 0){
						int index = loadNum;
						totalCount = msg.size();
						if (msg.size() < loadNum) {
							index = msg.size();
						}
						// Only the first page request, from a footer tap, converts the stored
						// list; scroll loads pass 20, 30 and so on, and reuse allMessages.
						if (loadNum == 10) {
							for (WorkCircleReply reply : msg) {
								WorkCircleMsg workCircleMsg = new WorkCircleMsg();
								workCircleMsg.setId(reply.getMessageId());
								workCircleMsg.setReplayID(reply.getReplyId());
								workCircleMsg.setFromNum(reply.getSendPersonCell());
								workCircleMsg.setSendDate(reply.getSendTime());
								workCircleMsg.setType(reply.getSendType()+"");
								workCircleMsg.setFilePath(reply.getFilePath());
								workCircleMsg.setMsg_type(""+reply.getType());
								workCircleMsg.setMsg_content(reply.getReplyContent());
								workCircleMsg.setContent(reply.getContent());
								allMessages.add(workCircleMsg);
							}
							Collections.sort(allMessages);
						}
						historyMessages.clear();
						// Copies the first index entries; the catch stops the loop early if
						// allMessages is shorter.
						for (int i = 0 ; i < index ; i++) {
							try {
								historyMessages.add(allMessages.get(i));
							} catch (ArrayIndexOutOfBoundsException ex) {
								break;
							}
						}
					}
					// Sent only when the cached string is non-empty, even if it parsed to no
					// entries.
					handler.sendEmptyMessage(1);
				}
			}
		};
		thread.start();
	}

	/**
	 * 加载最新消息
	 */
	private void loadNewMessages() {
		// The dialog is dismissed in onPostExecute whatever the background step returns.
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed, getString(R.string.please_wait));
		loadingDialog.show();
		new AsyncTask<Void, Integer, String>() {
			@Override
			protected String doInBackground(Void... params) {
             	newMessagesJson = cache.getAsString("WORK_CIRCLE_MSG_NEW_"+LoginUtil.getMemberID(WorkCircleMsgInfoActivity.this.ctx));
             	if (!StringUtils.isEmpty(newMessagesJson)) {
             		// The key is removed before parsing, so each batch of new messages is read
             		// once. After that the JSON lives only in newMessagesJson until saveHistory
             		// writes it to history.
             		cache.remove("WORK_CIRCLE_MSG_NEW_"+LoginUtil.getMemberID(WorkCircleMsgInfoActivity.this.ctx));
             		List<WorkCircleReply> msg = null;
             		try {
             			msg = JSON.parseArray(newMessagesJson, WorkCircleReply.class);
					} catch (Exception e) {
						LogFileUtil.getInstance().logException(e);
						// On a parse failure nothing is added, but onPostExecute still sends 0, so
						// the list shows empty.
						return null;
					}
					for (WorkCircleReply reply : msg) {
						WorkCircleMsg workCircleMsg = new WorkCircleMsg();
						workCircleMsg.setId(reply.getMessageId());
						workCircleMsg.setReplayID(reply.getReplyId());
						workCircleMsg.setFromNum(reply.getSendPersonCell());
						workCircleMsg.setSendDate(reply.getSendTime());
						workCircleMsg.setType(reply.getSendType()+"");
						workCircleMsg.setFilePath(reply.getFilePath());
						workCircleMsg.setMsg_type(""+reply.getType());
						workCircleMsg.setMsg_content(reply.getReplyContent());
						workCircleMsg.setContent(reply.getContent());
						newMessages.add(workCircleMsg);
					}
					Collections.sort(newMessages);
             	}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				loadingDialog.dismiss();
				handler.sendEmptyMessage(0);
			}
		}.execute();
	}

	private void setListener() {
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving before finish moves the consumed new messages into the history key.
				saveHistory();
				finish();
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new MyAlertDialog.Builder(WorkCircleMsgInfoActivity.this);
				builder.setTitle(getString(R.string.friendly_reminder));
				builder.setMessage(getString(R.string.clear_all_messages)).setCancelable(false)
						.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Emptying both lists and newMessagesJson means saveHistory adds
								// nothing afterwards. Message 1 with both lists empty then sets
								// state 4 and shows the empty text.
								newMessages.clear();
								historyMessages.clear();
								newMessagesJson = "";
								cache.remove("WORK_CIRCLE_MSG_HISTORY_NEW_"+LoginUtil.getMemberID());
								handler.sendEmptyMessage(1);
							}
						}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								dialog.dismiss();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A footer tap acts only in state 0 and loads the first page of 10.
				if (view == footerView && loadState == 0) {
					loadHistory(10);
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}

			@Override
			public void onScrollStateChanged(final AbsListView view, int scrollState) {
				listView.onScrollStateChanged(view, scrollState);
				// Nothing is shown, so there is no footer position worth checking.
				if (newMessages.size() == 0 && historyMessages.size() == 0) {
					return;
				}
				boolean loadMore = false;
				// True only when the footer is the last visible row; any exception leaves it
				// false.
				try {
					loadMore = view.getPositionForView(footerView) == view.getLastVisiblePosition();
				} catch (Exception e) {
				}
				// Requires that no load is in progress and that state is 1. It then widens the
				// page by 10 and reloads from the start of the history.
				if (footerProgress.getVisibility() == View.GONE && loadMore && loadState == 1) {
					footerText.setText(R.string.load_ing);
					footerProgress.setVisibility(View.VISIBLE);
					pageSize += 10;
					loadHistory(pageSize);
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_circle_msg);
		// The cache has to exist before loadNewMessages reads from it.
		cache = ACache.get(this);
		initViews();
		setListener();
		loadNewMessages();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveHistory();
			finish();
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void initViews() {
		footerView = getLayoutInflater().inflate(R.layout.listview_footer_msg, null);
		footerText = (TextView) footerView.findViewById(R.id.listview_foot_more);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
		leftButton = (LinearLayout) findViewById(R.id.a_topbar_left_btn);
		rightButton = (LinearLayout) findViewById(R.id.a_topbar_right_btn);
		listView = (PullToRefreshListView) findViewById(R.id.lv_list);
		// The footer is added before any adapter is set.
		listView.addFooterView(footerView);
	}

	/**
	 * 保存历史记录
	 */
	void saveHistory() {
		String historyMsg = cache.getAsString("WORK_CIRCLE_MSG_HISTORY_NEW_" + LoginUtil.getMemberID());
		List<WorkCircleReply> msg = new ArrayList<WorkCircleReply>();
		if (!StringUtils.isEmpty(newMessagesJson)) {
			if(!StringUtils.isEmpty(historyMsg)){
				msg = JSON.parseArray(historyMsg, WorkCircleReply.class);
			}
			msg.addAll(JSON.parseArray(newMessagesJson, WorkCircleReply.class));
			cache.put("WORK_CIRCLE_MSG_HISTORY_NEW_" + LoginUtil.getMemberID(), JSON.toJSONString(msg));
		}
	}
}
