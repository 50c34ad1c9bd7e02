/*
 * Lets the user pick contacts: an embedded WeixinSelectorAddressActivity is started through the
 * LocalActivityManager and shown as a ViewPager page, and the picks appear as avatars in a
 * horizontal strip. Picks live in selectedNames as "#"-separated strings (field 0 is used as the
 * name and field 2 as the id), and displayItems mirrors them for the strip, holding the
 * placeholder "暂无" when nothing is picked. The Broad receiver on "com.bramero.voipapp10" applies
 * add, remove and finish events and relays each change to "com.bramero.voipapp11",
 * "com.bramero.voipapp12" and "com.bramero.weixin". Submit then either saves common contacts over
 * HTTP, returns a result to the caller, or opens a one-to-one or group chat. onCreate reads the
 * extras and finds the views, then initData leads to setupPager, bindListeners and loadSendNames,
 * in that order.
 */
package com.bramero.vwechat.ui.address.selector;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.TitleBar;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.model.TaskGroup;
import com.bramero.vwechat.netty.operate.GroupOp;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.ChatManager;
import com.bramero.vwechat.netty.util.IMUtil;
import com.bramero.vwechat.ui.address.weixin.WeixinSelectorAddressActivity;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.detail.MsgDetailActivity;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.other.HorizontalListView;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.VoipUseUtil;
import com.bramero.vwechat.view.CallMeetingUtil;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 企业通讯录选择
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class AddressMainSelectorActivity extends ActivityGroup {
	// Strip that shows displayItems through BasesAdapter; it is looked up in loadSendNames, so it
	// is null until then.
	private HorizontalListView horizontalList;
	// Activity reference captured by the listeners, the group callback and the handler.
	Context context = this;
	// Created in onCreate; its callback appends each row's name to nameBuffer.
	private AsyncQueryHandler queryHandler;
	// Index of the page last selected in the pager, kept by MyPagerOnPageChangeListener.
	int currentPage = 0;
	private LinearLayout wholeLayout;
	LinearLayout cancelLayout;
	private LinearLayout enterpriseLayout, noEnterpriseLayout,
			noEnterpriseLayout2, topSearchLayout, searchLayout;
	private Button enterpriseButton, privateButton, privateButton2,
			submitButton;
	private EditText searchText;
	private Broad receiver;
	private IntentFilter filter;
	// Mode from the "type" extra, default 0; the value 2 picks the multi-select result path on
	// submit and the pendingNames handling in loadSendNames and Broad.
	private int type = 0;
	private ViewPager pager;
	// Prebuilt page views the pager adapter indexes into; it holds the embedded selector's decor
	// view, or nothing when hasEnterprise is false.
	private ArrayList pageViews;
	// Stores "start" as "true" while resumed and "false" once paused.
	private ACache cache;
	// Set in initData before initViews, because setupPager reads it to decide whether the selector
	// page is built.
	private boolean hasEnterprise;
	// 是否添加通用联系人
	private boolean addGeneralContact;

	// Progress dialog for the common-contact request: created in onPreExecute and dismissed in
	// onPostExecute.
	LoadingDialog addDialog;
	// 发送名字集合
	private List selectedNames = new ArrayList();
	// 传递的转发聊天实体
	private ChatEntity forwardEntity;
	// Null until loadSendNames builds it; Broad creates one if it is still null when a selection
	// arrives.
	private BasesAdapter adapter;
	// Backing list for the strip; it holds exactly one "暂无" entry when nothing is selected, which
	// getView and the remove click check by equals.
	private final List displayItems = new ArrayList();
	// Non-cancelable dialog shown while a group is being created; handler message 1 dismisses it.
	LoadingDialog groupDialog;
	private MessageManager messageManager;
	// Read in loadSendNames; when true, submit returns the names with result code 2 instead of
	// opening a chat.
	private boolean isEmail;
	private boolean isSendCarte;
	// Its visibility doubles as the search-mode flag: GONE means the search bar is open, and
	// btn_edit and the back key both test it.
	private TextView titleView;

	// Wires all click handlers; it dereferences views found in onCreate, so it must run after
	// them.
	private void bindListeners() {
		topSearchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Search mode hides the title, and the back key and btn_edit treat that hidden
				// title as "search is open".
				searchLayout.setVisibility(View.VISIBLE);
				wholeLayout.setVisibility(View.GONE);
				topSearchLayout.setVisibility(View.GONE);
				titleView.setVisibility(View.GONE);
				// Focus has to land on the search field first so the keyboard toggled next targets
				// it.
				searchText.requestFocus();
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getCurrentFocus can return null; the catch absorbs the failure so the broadcast
				// below is still sent.
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							getCurrentFocus().getApplicationWindowToken(), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Goes to this activity's own receiver; type 4 makes Broad return pendingNames
				// with result code 99 and finish.
				Intent intent = new Intent("com.bramero.voipapp10");
				intent.putExtra("type", 4);
				sendBroadcast(intent);
			}
		});
		privateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				privateButton
						.setBackgroundResource(R.drawable.add_1_press);
				enterpriseButton
						.setBackgroundResource(R.drawable.add_3_normal);
				Resources resource = getResources();
				// Same styling as onPageSelected for page 0, so tapping and swiping look the same.
				privateButton.setTextColor(resource.getColor(R.color.jtl_bg));
				enterpriseButton
						.setTextColor(resource.getColor(R.color.white));
				pager.setCurrentItem(0);
			}
		});

		enterpriseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				privateButton
						.setBackgroundResource(R.drawable.add_1_normal);
				enterpriseButton
						.setBackgroundResource(R.drawable.add_3_press);
				Resources resource = getResources();
				privateButton.setTextColor(resource.getColor(R.color.white));
				enterpriseButton.setTextColor(resource
						.getColor(R.color.jtl_bg));
				pager.setCurrentItem(1);
			}
		});
		privateButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				privateButton2
						.setBackgroundResource(R.drawable.add_1_press);
				pager.setCurrentItem(0);
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Blocks repeat taps; onPostExecute, handler message 1 and the conference branch
				// re-enable it, and the other branches finish the activity.
				submitButton.setClickable(false);

				// The branch order sets precedence: adding common contacts wins over email, which
				// wins over multi-select in mode 2; everything else starts a chat.
				if (addGeneralContact) {
					// 添加常用联系人
					final StringBuilder names = new StringBuilder();
					new AsyncTask<String, Integer, String>() {
						@Override
						protected String doInBackground(String... params) {
							// Joins field 2 of each entry with ";", e.g. "A#x#101" and "B#y#102"
							// give "101;102"; each entry needs at least three "#" fields.
							for (int i = 0; i < selectedNames.size(); i++) {
								String str = (String) selectedNames.get(i);
								if (i < selectedNames.size() - 1) {
									names.append(str.split("#")[2] + ";");
								} else {
									names.append(str.split("#")[2]);
								}
							}
							HashMap<String, String> map = new HashMap<>();
							map.put("toUserId", names.toString());
							// Runs off the main thread; the raw response string is handed to
							// onPostExecute.
							return HttpUtil.getInstance().requestAES(map, "5007");
						}

						@Override
						protected void onPostExecute(String result) {
							submitButton.setClickable(true);
							if (addDialog != null && addDialog.isShowing()) {
								addDialog.dismiss();
							}
							try {
								// Only a response_code of "0000" counts as success; a result that
								// cannot be parsed ends in the catch and the server-error toast.
								if ("0000".equals(JSON.parseObject(result).getString("response_code"))) {
									// Saves the same ids comma-separated, e.g. "101;102" becomes
									// "101,102".
									VWeChatApplication.getInstance().getSpUtil().saveCommonContactIds(names.toString().replace(";", ","));
									Toast.makeText(AddressMainSelectorActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
									// Type 1006 tells the WeixinAddressActivity listener the
									// common contacts changed before this screen closes.
									Intent intent = new Intent("com.bramero.WeixinAddressActivity");
									intent.putExtra("type", 1006);
									sendBroadcast(intent);
									finish();
								} else {
									Toast.makeText(AddressMainSelectorActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								Toast.makeText(AddressMainSelectorActivity.this, "服务器响应异常", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						protected void onPreExecute() {
							// Runs on the main thread before doInBackground, so the dialog shows
							// before the request starts.
							addDialog = new LoadingDialog(AddressMainSelectorActivity.this, R.style.dialogNeed, "正在添加...");
							addDialog.show();
							super.onPreExecute();
						}
					}.execute();
					return;
				} else if (isEmail) {
					Intent i = new Intent();
					// selectedNames is always an ArrayList here (from the intent or newly
					// created), so the cast holds.
					i.putStringArrayListExtra("sendNames", (ArrayList<String>) selectedNames);
					setResult(2, i);
					finish();
					return;
				} else if (type == 2 && !single) {
					// The "isOmpConf" extra routes to the conference flows; any other value or
					// absence gets the plain multi-select result.
					String flag = getIntent().getStringExtra("isOmpConf");
					if (StringUtils.isNotEmpty(flag)) {
						if (flag.equals("ompConfnew")) {
							// With no conference protocol activity, nothing is sent and the button
							// stays unclickable.
							if (VoipUseUtil.getConfprotocolActivity() != null) {
								VoipUseUtil.createConfMeeting(context, (ArrayList<String>) selectedNames);
								CallMeetingUtil.getInstance().updateHeads(selectedNames);
								submitButton.setEnabled(true);
								submitButton.setClickable(true);
							}
							return;
						}
						if (flag.equals("ompConfAddPeople")) {
							Bundle bundle = new Bundle();
							// The meeting intent comes from VoipUseUtil; the empty bundle adds no
							// extras.
							Intent mIntent = VoipUseUtil.getMeetingIntent(context);
							// 把Bundle塞入Intent里面
							mIntent.putStringArrayListExtra("sendNames", (ArrayList<String>) selectedNames);
							mIntent.putExtras(bundle);
							// 设置结果，并进行传送
							setResult(RESULT_OK, mIntent);
							CallMeetingUtil.getInstance().setContactAvatars(selectedNames);
							finish();
							return;
						}
					}
					// Plain multi-select: the caller receives the names under "sendNames" with
					// result code 4.
					Intent mIntent = new Intent();
					mIntent.putStringArrayListExtra("sendNames", (ArrayList<String>) selectedNames);
					setResult(4, mIntent);
					finish();
					return;
				}
				// Stays disabled until handler message 1 after group creation; the one-to-one path
				// finishes instead.
				submitButton.setEnabled(false);
				startGroupChat();
			}
		});

		findViewById(R.id.btn_edit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									getCurrentFocus().getApplicationWindowToken(), 0);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// If search is open, this button only closes it; otherwise it leaves the
						// screen.
						if (titleView.getVisibility() == View.GONE) {
							searchLayout.setVisibility(View.GONE);
							wholeLayout.setVisibility(View.VISIBLE);
							topSearchLayout.setVisibility(View.VISIBLE);
							titleView.setVisibility(View.VISIBLE);
							searchText.setText("");
						} else {
							VWeChatApplication.getInstance().setmShareMsg(null);
							if (!isSendCarte) {
								// Outside card-sending mode, it asks "com.bramero.weixin"
								// listeners (type 10) to handle the exit rather than finishing
								// here.
								Intent intent = new Intent("com.bramero.weixin");
								intent.putExtra("type", 10);
								intent.putExtra("initCount", initCount);
								sendBroadcast(intent);
							} else {
								finish();
							}
						}
					}
				});

		wholeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 11 carries selectedId, the id most recently reported through Broad case 5.
				Intent intent = new Intent("com.bramero.weixin");
				intent.putExtra("initCount", initCount);
				intent.putExtra("type", 11);
				intent.putExtra("id", selectedId);
				sendBroadcast(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(receiver);
	}

	private void initViews() {
		new View(this).setBackgroundColor(0);
		pager = (ViewPager) findViewById(R.id.pager);
		// setupPager reads hasEnterprise, which initData sets before calling this method.
		setupPager();
		bindListeners();
		loadSendNames();

	}

	// 加载已经选择的联系人，并构建Adapter
	private void loadSendNames() {
		// Preselected names come from the list extra "sendName"; setupPager separately forwards
		// the string extra "sendNames" to the embedded page.
		Intent intent = getIntent();
		isEmail = intent.getBooleanExtra("isEmail", false);
		selectedNames = intent.getStringArrayListExtra("sendName");
		// With nothing preselected, the strip starts with the placeholder and submit stays
		// disabled as set in onCreate.
		if (selectedNames == null || selectedNames.isEmpty()) {
			selectedNames = new ArrayList();
			horizontalList = (HorizontalListView) findViewById(R.id.listviews);
			displayItems.add("暂无");
			adapter = new BasesAdapter(this);
			horizontalList.setAdapter(adapter);
		} else {
			// Announces the preselection to both voip listeners with type 4 before the strip is
			// built.
			Intent intent11 = new Intent("com.bramero.voipapp11");
			intent11.putExtra("type", 4);
			intent11.putStringArrayListExtra("sendName",
					(ArrayList<String>) selectedNames);
			sendBroadcast(intent11);

			Intent intentvoipapp10 = new Intent("com.bramero.voipapp12");
			intentvoipapp10.putExtra("type", 4);
			intentvoipapp10.putStringArrayListExtra("sendName",
					(ArrayList<String>) selectedNames);
			sendBroadcast(intentvoipapp10);

			// In mode 2 the preselection is also kept in pendingNames, submit is enabled at once,
			// and the weixin broadcast uses type 8 with pendingNames.
			if (type == 2) {
				horizontalList = (HorizontalListView) findViewById(R.id.listviews);
				displayItems.addAll(selectedNames);
				adapter = new BasesAdapter(this);
				horizontalList.setAdapter(adapter);

				pendingNames.addAll(selectedNames);
				submitButton.setEnabled(true);
				submitButton.setTextColor(Color.parseColor("#FFFFFF"));
				Intent inte = new Intent("com.bramero.weixin");
				inte.putExtra("type", 8);
				inte.putExtra("initCount", initCount);
				inte.putStringArrayListExtra("sendName",
						(ArrayList<String>) pendingNames);
				sendBroadcast(inte);
			} else {
				horizontalList = (HorizontalListView) findViewById(R.id.listviews);
				displayItems.addAll(selectedNames);
				adapter = new BasesAdapter(this);
				horizontalList.setAdapter(adapter);
				Intent inte = new Intent("com.bramero.weixin");
				inte.putExtra("initCount", initCount);
				inte.putExtra("type", 4);
				inte.putStringArrayListExtra("sendName",
						(ArrayList<String>) selectedNames);
				sendBroadcast(inte);
			}
		}

	}

	// Both branches show enterpriseLayout and hide the two no-enterprise layouts; they differ only
	// in whether the embedded selector page is created.
	private void setupPager() {
		if (hasEnterprise) {
			enterpriseLayout.setVisibility(View.VISIBLE);
			noEnterpriseLayout.setVisibility(View.GONE);
			noEnterpriseLayout2.setVisibility(View.GONE);
			pageViews = new ArrayList();
			// Forwards the caller's options to the embedded selector, including the current mode
			// and initCount.
			Intent intent = new Intent(this, WeixinSelectorAddressActivity.class);
			intent.putExtra("isAddGeneralContact", addGeneralContact);
			intent.putExtra("isSendCarte", getIntent().getBooleanExtra("isSendCarte", false));
			intent.putExtra("listID", getIntent().getStringExtra("listID"));
			intent.putExtra("sendNames", getIntent().getStringExtra("sendNames"));
			intent.putExtra("type", type);
			intent.putExtra("initCount", initCount);
			intent.putExtra("hideGroup", getIntent().getBooleanExtra("hideGroup", false));
			intent.putExtra("isAlone", getIntent().getBooleanExtra("isAlone", false));
			// The embedded activity runs inside this ActivityGroup under the id
			// "WeixinSelectorAddressActivity", and its decor view becomes pager page 0.
			pageViews.add(getLocalActivityManager().startActivity("WeixinSelectorAddressActivity", intent).getDecorView());

			overridePendingTransition(R.anim.push_in, R.anim.push_out);
			pager.setAdapter(new MyPagerAdapter());
		} else {
			enterpriseLayout.setVisibility(View.VISIBLE);
			noEnterpriseLayout.setVisibility(View.GONE);
			noEnterpriseLayout2.setVisibility(View.GONE);
			pageViews = new ArrayList();
			pager.setAdapter(new MyPagerAdapter());
		}
		pager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
	}

	// Serves prebuilt views: instantiateItem adds and returns the same view object, so the
	// identity check in isViewFromObject matches it.
	private class MyPagerAdapter extends PagerAdapter {
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) pageViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView((View) pageViews.get(position), 0);
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores whatever it is given.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	// Keeps the tab buttons' look in step with swipes; nothing is styled unless hasEnterprise is
	// true.
	private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			currentPage = position;
			if (hasEnterprise) {
				if (position == 0) {
					privateButton
							.setBackgroundResource(R.drawable.add_1_press);
					enterpriseButton
							.setBackgroundResource(R.drawable.add_3_normal);
					Resources resource = getResources();
					privateButton.setTextColor(resource.getColor(R.color.jtl_bg));
					enterpriseButton.setTextColor(resource
							.getColor(R.color.white));
				} else if (position == 1) {
					privateButton
							.setBackgroundResource(R.drawable.add_1_normal);
					enterpriseButton
							.setBackgroundResource(R.drawable.add_3_press);
					Resources resource = getResources();
					privateButton.setTextColor(resource
							.getColor(R.color.white));
					enterpriseButton.setTextColor(resource
							.getColor(R.color.jtl_bg));
				} else if (position == 2) {
					privateButton
							.setBackgroundResource(R.drawable.add_1_normal);
					enterpriseButton
							.setBackgroundResource(R.drawable.add_3_press);
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
	}

	// Makes sure the app's databases directory exists before weixinService is queried, then builds
	// the views and shows page 0.
	public void initData() {
		// 创建个人数据库(不存在则重新构建)
		File db = new File(getApplicationInfo().dataDir + "/databases");
		if (!db.exists()) {
			db.mkdirs();
		}
		// hasEnterprise becomes true when at least one address is returned for enterprise id "1".
		if (weixinService.getWeixinAdressByEnterId("1", this).size() > 0) {
			hasEnterprise = true;
		}
		initViews();
		pager.setCurrentItem(0);
	}

	// 开启群聊
	public void startGroupChat() {
		// Collects field 0 of each entry as names and field 2 as ids.
		StringBuffer nameBuffer = new StringBuffer();
		StringBuffer idBuffer = new StringBuffer();
		for (String str : (List<String>) selectedNames) {
			// The test uses the list size, not the position, so with two or more entries every
			// value gets a trailing comma, e.g. "A#x#101","B#y#102" give names "A,B," and ids
			// "101,102,"; with one entry there is no comma.
			if ((selectedNames.size() - 1) > 0) {
				nameBuffer.append(str.split("#")[0] + ",");
				idBuffer.append(str.split("#")[2] + ",");
			} else {
				nameBuffer.append(str.split("#")[0]);
				idBuffer.append(str.split("#")[2]);
			}
		}

		String taskId = idBuffer.toString();
		// Only the id string is trimmed, giving "101,102" in the example above.
		if (taskId.endsWith(",")) {
			taskId = taskId.substring(0, taskId.length() - 1);
		}
		// One id opens a direct chat; more than one creates a server group first.
		if (taskId.split(",").length == 1) {
			Intent intent = new Intent(context, MsgDetailActivity.class);
			String key = IMUtil.toSessionKey(taskId);
			intent.putExtra("taskId", key);
			intent.putExtra("taskName", nameBuffer.toString());
			intent.putExtra("taskPhone", taskId);
			intent.putExtra("type", "1");
			intent.putExtra("isSendCarte", isSendCarte);
			if (isSendCarte) {
				intent.putExtra("sendNames", getIntent().getStringExtra("sendNames"));
			}
			// isSame is true when there is no forwarded entity or it already belongs to this
			// session, and only then is CLEAR_TOP added.
			if (forwardEntity != null && !key.equals(forwardEntity.getListId())) {
				intent.putExtra("isSame", false);
			} else {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("isSame", true);
			}
			intent.putExtra("forwardContent", forwardEntity);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.push_in, R.anim.push_out);
		} else {
			groupDialog = new LoadingDialog(this, R.style.dialogNeed, "准备开始群聊...");
			groupDialog.setCancelable(false);
			groupDialog.show();

			// Creates the group from the own member id and the comma-separated ids; UI feedback
			// goes through handler messages 1 and 2.
			GroupOp.getInstance(context).createGroup(LoginUtil.getMemberID(context), taskId, new GroupOp.ResultCallback() {

				@Override
				public void onSuccess(String result, long count) {
					// Dismisses the dialog and re-enables submit before navigating on.
					handler.sendEmptyMessage(1);

					String filterNumber = LoginUtil.getMemberID(context);
					TaskGroup mTaskGroup = JSON.parseObject(result, TaskGroup.class);
					// 会话id
					String[] ids = new String[2];
					// The session id is IMUtil.firstOf over the new group's task id and the own
					// member id.
					ids[0] = mTaskGroup.getTaskId() + "";
					ids[1] = LoginUtil.getMemberID(context);
					String taskId = IMUtil.firstOf(ids);
					// 保存组信息

					ChatListInfo infos = new ChatListInfo();
					infos.setListID(taskId);
					infos.setLoginNum(filterNumber);
					infos.setSenderId(mTaskGroup.getTaskName());// 名称展示
					infos.setSenderName(mTaskGroup.getTaskName());// 名称展示
					infos.setReserve1(mTaskGroup.getTaskMembers());
					infos.setReserve2(mTaskGroup.getCreateUserTel());
					infos.setIsDel("false");
					infos.setType("2");
					infos.setIsType("1");
					infos.setIsRead("0");

					messageManager.saveListInfos(infos);
					// Strips the creator's phone from the member list and collapses the doubled
					// comma, e.g. "111,222,333" minus "222" gives "111,333"; a creator listed
					// first leaves a leading comma.
					String member = mTaskGroup.getTaskMembers().replace(mTaskGroup.getCreateUserTel(), "").replace(",,", ",");
					ChatManager chatManager = new ChatManager(context);
					// 发送创建群广播
					chatManager.sendGroupEventMessage(4, mTaskGroup.getTaskId() + "", LoginUtil.getMemberID(context), member, (count - 1) + "", LoginUtil.getMemberID(context));
					String closeId = getIntent().getStringExtra("closeId");
					// Tells the "My_Close_AboutInfo" listener which closeId to close.
					Intent intent = new Intent("My_Close_AboutInfo");
					intent.putExtra("type", 1);
					intent.putExtra("closeId", closeId);
					sendBroadcast(intent);
					Intent intent2 = new Intent(context, MsgDetailActivity.class);
					intent2.putExtra("taskId", taskId);
					intent2.putExtra("taskName", "");
					intent2.putExtra("taskPhone", "");
					// Group chats are opened with type "2", an empty name and an empty phone; the
					// session id carries the identity.
					intent2.putExtra("type", "2");
					intent2.putExtra("isSendCarte", isSendCarte);
					if (isSendCarte) {
						intent2.putExtra("sendNames", getIntent().getStringExtra("sendNames"));
					}
					if (forwardEntity != null && !taskId.equals(forwardEntity.getListId())) {
						intent2.putExtra("isSame", false);
					} else {
						intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent2.putExtra("isSame", true);
					}
					intent2.putExtra("forwardContent", forwardEntity);
					startActivity(intent2);
					finish();
					overridePendingTransition(R.anim.push_in, R.anim.push_out);

				}

				@Override
				public void onError(int code, String msg) {
					handler.sendEmptyMessage(1);
					Message message = new Message();
					message.what = 2;
					// Error codes map to toasts: 1 network error, 2 timeout, anything else
					// creation failed.
					if (code == 1) {
						message.obj = "网络连接错误！";
					} else if (code == 2) {
						message.obj = "请求超时！";
					} else {
						message.obj = "创建失败！";
					}
					handler.sendMessage(message);
				}

			});

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The title bar is set up before the content view is set.
		super.onCreate(savedInstanceState);
		new TitleBar().init(this);
		setContentView(R.layout.address_seelctor_main);
		// The extras are read before initData, because setupPager and loadSendNames use type,
		// initCount and the flags.
		forwardEntity = getIntent().getParcelableExtra("forwardContent");
		isSendCarte = getIntent().getBooleanExtra("isSendCarte", false);
		type = getIntent().getIntExtra("type", 0);
		single = getIntent().getBooleanExtra("isSingle", false);// 默认多选false，单选true;
		initCount = getIntent().getIntExtra("initCount", 0);
		// The receiver is registered here and unregistered in onDestroy.
		queryHandler = new MyAsyncQueryHandler(getContentResolver());
		messageManager = MessageManager.getInstance(this);
		receiver = new Broad();
		filter = new IntentFilter("com.bramero.voipapp10");
		registerReceiver(receiver, filter);

		submitButton = (Button) findViewById(R.id.btn_submit);
		// Submit starts grey and disabled until a selection exists.
		submitButton.setTextColor(Color.parseColor("#BDBDBD"));
		submitButton.setEnabled(false);
		enterpriseLayout = (LinearLayout) findViewById(R.id.havaqiye);
		noEnterpriseLayout = (LinearLayout) findViewById(R.id.nohavaqiye);
		noEnterpriseLayout2 = (LinearLayout) findViewById(R.id.nohavaqiye2);
		privateButton = (Button) findViewById(R.id.private1button);
		enterpriseButton = (Button) findViewById(R.id.qiyebutton);
		findViewById(R.id.btn_edit).setVisibility(View.VISIBLE);
		cancelLayout = (LinearLayout) findViewById(R.id.btn_cancel);
		topSearchLayout = (LinearLayout) findViewById(R.id.ll_topsearch);
		searchLayout = (LinearLayout) findViewById(R.id.lineaSearch);
		searchText = (EditText) findViewById(R.id.search_text);
		Resources resource = getResources();
		privateButton.setTextColor(resource.getColor(R.color.jtl_bg));
		enterpriseButton.setTextColor(resource.getColor(R.color.white));
		wholeLayout = (LinearLayout) findViewById(R.id.btn_whole);
		wholeLayout.setVisibility(View.GONE);
		privateButton2 = (Button) findViewById(R.id.private1button1);

		// The tab buttons start hidden; the tab listeners only have effect once they are shown.
		privateButton.setVisibility(View.GONE);
		enterpriseButton.setVisibility(View.GONE);
		privateButton2.setVisibility(View.GONE);

		titleView = (TextView) findViewById(R.id.detail_title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(getString(R.string.address_book));
		// Must be read before initData, since setupPager forwards it to the embedded selector.
		addGeneralContact = getIntent().getBooleanExtra("isAddGeneralContact", false);
		if (addGeneralContact) {
			titleView.setText(getString(R.string.add_common_contact));
		}

		cache = ACache.get(this);
		initData();
	}

	// Avatar strip adapter over displayItems; getItem returns the position, not the entry.
	class BasesAdapter extends BaseAdapter {
		private final LayoutInflater inflater;

		public BasesAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return displayItems.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolders {
			ImageView icon;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolders viewHolders;
			// The holder is attached with setTag at the end of every call, so recycled views hand
			// it back here.
			if (convertView == null) {
				viewHolders = new ViewHolders();

				convertView = inflater.inflate(R.layout.add_person_img, null);

				viewHolders.icon = (ImageView) convertView.findViewById(R.id.image_person);

			} else {
				viewHolders = (ViewHolders) convertView.getTag();
			}
			// The placeholder gets the default person image instead of being parsed.
			if (displayItems.get(position).equals("暂无")) {
				viewHolders.icon.setImageResource(R.drawable.person_img);
			} else {
				// Entries need at least two "#" fields; a non-empty fourth field is loaded as an
				// icon over the default head.
				String[] strs = ((String) displayItems.get(position)).split("#");
				DefaultHeadUtil.getInstance().showHeadWithName(strs[1], strs[0], viewHolders.icon);
				if (strs.length > 3 && StringUtils.isNotEmpty(strs[3])) {
					HeadIconLoader.getInstance().loadIcon(strs[3], viewHolders.icon);
				}
			}
			// A fresh listener is attached on each bind, so it captures the current position.
			viewHolders.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!displayItems.get(position).equals("暂无")) {
						// Removal is by equals; with duplicate entries only the first match goes
						// from each list.
						selectedNames.remove(displayItems.get(position));
						displayItems.remove(displayItems.get(position));

						// Removing the last pick restores the placeholder and disables submit.
						if (displayItems == null || displayItems.isEmpty()) {
							displayItems.add("暂无");
							submitButton.setEnabled(false);
							submitButton.setTextColor(Color.parseColor("#BDBDBD"));
						}
						adapter.notifyDataSetChanged();
						// After a removal the full list goes out with type 4 to all three
						// listeners, as in loadSendNames.
						Intent intent = new Intent("com.bramero.voipapp11");
						intent.putExtra("type", 4);
						intent.putStringArrayListExtra("sendName", (ArrayList<String>) selectedNames);
						sendBroadcast(intent);

						Intent intent10 = new Intent("com.bramero.voipapp12");
						intent10.putExtra("type", 4);
						intent10.putStringArrayListExtra("sendName", (ArrayList<String>) selectedNames);
						sendBroadcast(intent10);

						Intent inte = new Intent("com.bramero.weixin");
						inte.putExtra("initCount", initCount);
						inte.putExtra("type", 4);
						inte.putStringArrayListExtra("sendName", (ArrayList<String>) selectedNames);
						sendBroadcast(inte);
					}
				}
			});
			convertView.setTag(viewHolders);
			return convertView;
		}
	}

	// 广播类
	public class Broad extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// type0 is this activity's mode, while type1 is the broadcast's action.
			final int type0 = AddressMainSelectorActivity.this.type;
			final int type1 = intent.getIntExtra("type", 0);
			final int event = intent.getIntExtra("event", 0);
			switch (type1) {
				case 0:
					if (event == 0) {
						finish();
					} else {
						String name = intent.getStringExtra("name");
						int todo = intent.getIntExtra("todo", 0);
						if (todo == 0) {
							// No duplicate check is made: the same name added twice is listed
							// twice.
							selectedNames.add(name);

							Intent intent11 = new Intent("com.bramero.voipapp11");
							intent11.putExtra("type", 0);
							intent11.putExtra("name", name);
							sendBroadcast(intent11);

							Intent intentvoipapp10 = new Intent("com.bramero.voipapp12");
							intentvoipapp10.putExtra("type", 0);
							intentvoipapp10.putExtra("name", name);
							sendBroadcast(intentvoipapp10);

							Intent inte = new Intent("com.bramero.weixin");
							inte.putExtra("initCount", initCount);
							inte.putExtra("type", 0);
							inte.putExtra("name", name);
							sendBroadcast(inte);
						} else {
							selectedNames.remove(name);
							Intent intent11 = new Intent("com.bramero.voipapp11");
							intent11.putExtra("type", 1);
							intent11.putExtra("name", name);
							sendBroadcast(intent11);

							Intent inte = new Intent("com.bramero.weixin");
							inte.putExtra("initCount", initCount);
							inte.putExtra("type", 1);
							inte.putExtra("name", name);
							sendBroadcast(inte);

							Intent inte2 = new Intent("com.bramero.voipapp12");
							inte2.putExtra("initCount", initCount);
							inte2.putExtra("type", 1);
							inte2.putExtra("name", name);
							sendBroadcast(inte2);
						}
					}
					break;
				// Returns pendingNames, filled only for mode 2 with a preselection, with result
				// code 99.
				case 4:
					Intent intentResult = new Intent();
					intentResult.putStringArrayListExtra("sendNames", (ArrayList<String>) pendingNames);
					AddressMainSelectorActivity.this.setResult(99, intentResult);
					finish();
					return;
				case 5:
					// Records whether this id's "whole" button is shown, 0 for shown and -1 for
					// hidden, and remembers it for the wholeLayout click.
					String id = intent.getStringExtra("id");
					selectedId = id;
					if (intent.getBooleanExtra("isShow", false)) {
						idStates.put(id, 0);
						wholeLayout.setVisibility(View.VISIBLE);
					} else {
						idStates.put(id, -1);
						wholeLayout.setVisibility(View.GONE);
					}
					break;
				case 1:
					if (event == 0) {
						// Unlike cases 0 and 2, event 0 here returns pendingNames with result code
						// 4 before finishing.
						Intent intentCB = new Intent();
						intentCB.putStringArrayListExtra("sendNames", (ArrayList<String>) pendingNames);
						AddressMainSelectorActivity.this.setResult(4, intentCB);
						finish();
					} else {
						String name = intent.getStringExtra("name");
						int todo = intent.getIntExtra("todo", 0);
						if (todo == 0) {
							selectedNames.add(name);

							Intent intent11 = new Intent("com.bramero.voipapp11");
							intent11.putExtra("type", 0);
							intent11.putExtra("name", name);
							sendBroadcast(intent11);

							Intent intentvoipapp10 = new Intent("com.bramero.voipapp12");
							intentvoipapp10.putExtra("type", 0);
							intentvoipapp10.putExtra("name", name);
							sendBroadcast(intentvoipapp10);

							Intent inte = new Intent("com.bramero.weixin");
							inte.putExtra("initCount", initCount);
							inte.putExtra("type", 0);
							inte.putExtra("name", name);
							sendBroadcast(inte);
						} else {
							selectedNames.remove(name);

							Intent intent11 = new Intent("com.bramero.voipapp11");
							intent11.putExtra("type", 1);
							intent11.putExtra("name", name);
							sendBroadcast(intent11);

							Intent intentvoipapp10 = new Intent("com.bramero.voipapp12");
							intentvoipapp10.putExtra("type", 1);
							intentvoipapp10.putExtra("name", name);
							sendBroadcast(intentvoipapp10);

							Intent inte = new Intent("com.bramero.weixin");
							inte.putExtra("initCount", initCount);
							inte.putExtra("type", 1);
							inte.putExtra("name", name);
							sendBroadcast(inte);
						}
					}
					break;
				case 2:
					if (event == 0) {
						finish();
					} else {
						String name = intent.getStringExtra("name");
						int todo = intent.getIntExtra("todo", 0);
						if (todo == 0) {
							selectedNames.add(name);

							Intent intent11 = new Intent("com.bramero.voipapp11");
							intent11.putExtra("type", 0);
							intent11.putExtra("name", name);
							sendBroadcast(intent11);

							Intent intentvoipapp10 = new Intent("com.bramero.voipapp12");
							intentvoipapp10.putExtra("type", 0);
							intentvoipapp10.putExtra("name", name);
							sendBroadcast(intentvoipapp10);

							Intent inte = new Intent("com.bramero.weixin");
							inte.putExtra("initCount", initCount);
							inte.putExtra("type", 0);
							inte.putExtra("name", name);
							sendBroadcast(inte);
						} else {
							selectedNames.remove(name);

							Intent intent11 = new Intent("com.bramero.voipapp11");
							intent11.putExtra("type", 1);
							intent11.putExtra("name", name);
							sendBroadcast(intent11);

							Intent intentvoipapp10 = new Intent("com.bramero.voipapp12");
							intentvoipapp10.putExtra("type", 1);
							intentvoipapp10.putExtra("name", name);
							sendBroadcast(intentvoipapp10);

							Intent inte = new Intent("com.bramero.weixin");
							inte.putExtra("initCount", initCount);
							inte.putExtra("type", 1);
							inte.putExtra("name", name);
							sendBroadcast(inte);
						}
					}
					break;
				case 6:
					Intent intentCB = new Intent();
					// Passes the sender's own "sendNames" list through with result code 4.
					intentCB.putStringArrayListExtra("sendNames", intent.getStringArrayListExtra("sendNames"));
					AddressMainSelectorActivity.this.setResult(4, intentCB);
					finish();
					return;
				case 999:
					finish();
					return;
				default:
					break;
			}
			// Reached after cases 0, 1, 2, 5 and default, including right after a finish call, so
			// the strip is always rebuilt from selectedNames.
			displayItems.clear();
			final List temp = new ArrayList();
			if (type0 == 2) {
				StringBuffer pendingName1 = new StringBuffer();
				for (String pendingName : (List<String>) pendingNames) {
					pendingName1.append(pendingName + ",");
				}
				// In mode 2, temp is a copy of selectedNames, so it is non-empty whenever the else
				// branch below runs.
				temp.addAll(selectedNames);
			}

			// An empty selection shows the placeholder and disables submit; the addAll in the
			// null-adapter branch adds nothing.
			if (selectedNames.isEmpty()) {
				displayItems.add("暂无");
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					submitButton.setEnabled(false);
					submitButton.setTextColor(Color.parseColor("#BDBDBD"));
				} else {
					adapter = new BasesAdapter(AddressMainSelectorActivity.this);
					displayItems.addAll(selectedNames);
					horizontalList.setAdapter(adapter);

					submitButton.setEnabled(false);
					submitButton.setTextColor(Color.parseColor("#BDBDBD"));
				}
			} else {
				// Both branches fill the strip with the current picks and enable submit, creating
				// the adapter if loadSendNames has not.
				if (type0 == 2) {
					if (!temp.isEmpty()) {
						displayItems.addAll(temp);
					} else {
						displayItems.add("暂无");
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
						submitButton.setEnabled(true);
						submitButton.setTextColor(Color.parseColor("#FFFFFF"));
					} else {
						adapter = new BasesAdapter(AddressMainSelectorActivity.this);
						horizontalList.setAdapter(adapter);
						submitButton.setEnabled(true);
						submitButton.setTextColor(Color.parseColor("#FFFFFF"));
					}
				} else {
					displayItems.addAll(selectedNames);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
						submitButton.setEnabled(true);
						submitButton.setTextColor(Color.parseColor("#FFFFFF"));
					} else {
						adapter = new BasesAdapter(AddressMainSelectorActivity.this);
						horizontalList.setAdapter(adapter);
						submitButton.setEnabled(true);
						submitButton.setTextColor(Color.parseColor("#FFFFFF"));
					}

				}
			}
		}
	}

	// 查询对应的好友名字
	private class MyAsyncQueryHandler extends AsyncQueryHandler {
		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					String name = cursor.getString(2);
					nameBuffer.append(name.replace(" ", "") + "@");
				}
				cursor.close();
			}
		}
	}

	StringBuffer nameBuffer = new StringBuffer();;
	boolean single = false;
	WeixinService weixinService = new WeixinService();

	// Created during construction on the main thread, so it handles messages there: 1 dismisses
	// the group dialog and re-enables submit, 2 shows msg.obj as a toast.
	private final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1:
					if (groupDialog != null && groupDialog.isShowing()) {
						groupDialog.dismiss();
					}
					submitButton.setEnabled(true);
					submitButton.setClickable(true);
					break;
				case 2:
					// String concatenation gives "null" rather than failing when obj is null.
					String str = "" + msg.obj;
					Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}

		;
	};
	// Filled only in loadSendNames in mode 2, and returned by Broad cases 1 and 4.
	private final List pendingNames = new ArrayList();
	// From the "initCount" extra; forwarded on every weixin broadcast and to the embedded
	// selector.
	private int initCount;
	// Last reported visibility per id from Broad case 5: 0 shown, -1 hidden.
	Map<String, Integer> idStates = new HashMap<String, Integer>();
	// Id sent with the wholeLayout click; "0" until Broad case 5 sets it.
	private String selectedId = "0";

	// The first back press closes search; otherwise it sends the same type-10 exit broadcast as
	// btn_edit and consumes the key, while repeat events go to the default handling.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if (titleView.getVisibility() == View.GONE) {
				searchLayout.setVisibility(View.GONE);
				wholeLayout.setVisibility(View.VISIBLE);
				topSearchLayout.setVisibility(View.VISIBLE);
				titleView.setVisibility(View.VISIBLE);
				searchText.setText("");
				return true;
			}
			Intent intent = new Intent("com.bramero.weixin");
			intent.putExtra("type", 10);
			intent.putExtra("initCount", initCount);
			sendBroadcast(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Marks the screen as not started before pausing; with the "isClose" extra set, every
		// pause also finishes it.
		cache.put("start", "false");
		super.onPause();
		if (getIntent().getBooleanExtra("isClose", false)) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		// Marks the screen as started again each time it resumes.
		cache.put("start", "true");
		super.onResume();
	}
}
