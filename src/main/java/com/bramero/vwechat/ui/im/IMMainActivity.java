/*
 * Shows the logged-in member's chat conversation list, with search, pinned conversations and a
 * connection-status title. Each refresh goes through getDateOrsearch: it reads the list from
 * MessageManager, fills in names, times and unread counts in getListData, then filters by the
 * search text or sorts, reorders pinned items in topChatItem and hands the result to
 * IMMainAdapter. Broadcasts on the "com.bramero.vwechat.V2" action (an int "type" extra),
 * connectivity broadcasts and EventBus avatar events drive the refreshes. Work from other threads
 * goes through mHandler so views change on the main thread. The activity must run inside
 * HomeTabHostAcitivity, since getParent() is cast to it throughout.
 */
package com.bramero.vwechat.ui.im;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.connection.ChatConnection;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.ConnUtil;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.migushanpao.utils.StringUtil;
import com.bramero.vwechat.network.view.INetworkView;
import com.bramero.vwechat.qrcode.task.GroupQRCodeDecodeTask;
import com.bramero.vwechat.ui.address.selector.AddressMainSelectorActivity;
import com.bramero.vwechat.ui.common.ChatOp;
import com.bramero.vwechat.ui.common.GroupAvatarEventBus;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.adapter.IMMainAdapter;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.im.workplatform.model.TopModel;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.ui.setting.ShareInfoActivity;
import com.bramero.vwechat.util.ToPinYin;
import com.bramero.vwechat.view.customeravatar.CircularImageView;
import com.bramero.vwechat.view.customeravatar.GroupAvatarOp;
import com.rennodor.libzxing.zxing.activity.CaptureActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Registers its receivers and EventBus in onCreate and releases them in onDestroy; many methods
 * assume initView has already run, because they use views and the animation looked up there.
 */
@SuppressLint({ "UseSparseArrays", "DefaultLocale" })
public class IMMainActivity extends Activity implements INetworkView {
	Button btn_edit;
	Button btn_all;
	Button btn_group;
	// Alias for the activity, so anonymous listeners and runnables can pass it where their own
	// this would be the inner object.
	Activity ctx = this;

	ListView lv_list;
	public EditText searchEditText;
	public EditText searchEditTextIm2;
	LinearLayout ll_network;
	IMMainAdapter adapter;

	public MessageManager imDao;
	private List<ChatListInfo> listItems = new ArrayList<ChatListInfo>();
	private ImageView wLoading;
	AnimationDrawable ad;
	Animation needAnimation1 = null;
	Animation needAnimation2 = null;
	TextView tv_noresult;
	LinearLayout ll_fasong;
	LinearLayout ll_topsearch;
	LinearLayout ll_topimback;
	RelativeLayout rl_top_im2, rl_top;
	private Broad broad;
	private IntentFilter disFilter;
	// List ID of the one locally pinned chat, read from the "topChatId" preferences under the
	// member ID; topChatItem compares it with each item's list ID.
	public String topListID = "-1";
	TextView msg_title;
	// Maps a list ID to a display name; getListData uses it only for items whose sender name is
	// empty.
	public Map<String, Object> mapName = new HashMap<String, Object>();
	private View ll_myneed_popup;// 更多。。。
	private PopupWindow popup;// --业务弹出框容器
	private LinearLayout ll_function1;// -增加聊天室
	private LinearLayout ll_function2;
	private LinearLayout ll_function3;
	// Horizontal offset for the plus-button popup: half the popup's measured width plus 75. It is
	// negated in showAsDropDown, so the popup shifts left of the anchor.
	private int ll_function1_len;// 限制长度
	// Starts true, so the first "network available" broadcast does not trigger a reconnect; only a
	// recovery after a recorded loss does.
	boolean connectIsGood = true;// 网络连接状况
	RelativeLayout head_rl;
	private ImageView mTopHeadIv;// 头像
	private TextView mUnreadMsgTv;//未读消息数
	public ACache mCache;//缓存
	private LoadingDialog mLoadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_main);
		imDao = MessageManager.getInstance(this);
		mCache = ACache.get(this);
		SharedPreferences sharedata = getSharedPreferences("topChatId", 0);
		try {
			operateTop(sharedata.getInt(LoginUtil.getMemberID(ctx), -1));
		} catch (Exception e) {
		}
		// Read as a string, which is the form operateTop writes.
		topListID = sharedata.getString(LoginUtil.getMemberID(ctx), "-1");
		broad = new Broad();
		// Required for onEventMainThread to receive GroupAvatarEventBus events; paired with
		// unregister in onDestroy.
		EventBus.getDefault().register(this);
		disFilter = new IntentFilter("com.bramero.vwechat.V2");
		registerReceiver(broad, disFilter);
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(myNetReceiver, mFilter);
		// initView must come before initListener, because the listeners use the views and the
		// popup that initView creates.
		initView();
		initListener();
		getNetworkState();
		String s = searchEditTextIm2.getText().toString();
		imDao.deleteProtrait();
		ChatOp.getInstance(ctx).mapThreadClear();
		getDateOrsearch(s.toString());
		// Used by loading() and cancelLoading().
		mLoadingDialog = new LoadingDialog(this, R.style.dialogNeed, "正在努力加载.....");
	}

	// 显示已连接状态
	void showIsConnected() {
		// The ad and wLoading fields used by these state methods are set in initView, so call
		// these only after it.
		stopAnimation();
		msg_title.setText(getResources().getString(R.string.message_title));
	}

	void showNotConnected() {
		stopAnimation();
		msg_title.setText(getResources().getString(R.string.app_name) + "(未连接)");
	}

	void showConnecting() {
		showAnimation();
		msg_title.setText("正在连接...");
	}

	void showAnimation() {
		ad.start();
		wLoading.setVisibility(View.VISIBLE);
	}

	void stopAnimation() {
		ad.stop();
		wLoading.setVisibility(View.GONE);
	}

	// Stores listId as a string under the member ID, the key that onCreate and onRestart read back
	// into topListID.
	void operateTop(int listId) {
		SharedPreferences sharedata = getSharedPreferences("topChatId", 0);
		SharedPreferences.Editor editor = sharedata.edit();
		editor.putString(LoginUtil.getMemberID(ctx), "" + listId);
		editor.commit();
	}

	void getNetworkState() {
		if (VWeChatApplication.isNetworkAvailable(this)) {
			ll_network.setVisibility(View.GONE);
		} else {
			ll_network.setVisibility(View.VISIBLE);
		}
	}

	// With an empty s, shows every conversation in ChatListInfo's natural sort order. Otherwise it
	// builds a result list from two passes. First it matches sender names, only for items whose
	// isType is "1" and whose name is not empty. Then it matches message content from the
	// database. The search results themselves are not sorted. In both cases pinned items are moved
	// to the front last.
	public void getDateOrsearch(String s) {
		String currentUser = LoginUtil.getMemberID(ctx);
		List<ChatListInfo> trueList = imDao.getMessageListWithContent(currentUser);
		List<ChatListInfo> list = new ArrayList<ChatListInfo>();
		list.addAll(getListData(trueList));
		listItems.clear();
		if (s.length() > 0) {
			for (ChatListInfo chatListInfo : list) {
				// Name-matched items get their last content blanked, so the row shows no message
				// preview.
				if (!"1".equals(chatListInfo.getIsType()) || StringUtil.isEmpty(chatListInfo.getSenderName())) {
					continue;
				}
				chatListInfo.setLastContent("");
				String shortPY = ToPinYin.getNonSpliteShortName(chatListInfo.getSenderName());
				// The plain-name and reserve3 checks are case-sensitive. The pinyin checks that
				// follow upper-case both sides: if getNonSpliteShortName returns "ZS" and the user
				// typed "zs", the item is kept.
				if (chatListInfo.getSenderName().contains(s) || chatListInfo.getReserve3().contains(s)) {
					listItems.add(chatListInfo);
				} else if (shortPY.toUpperCase().contains(s.toUpperCase())) {
					listItems.add(chatListInfo);
				} else {
					try {
						String sendNamePy = ToPinYin.getPinYin(chatListInfo.getSenderName());
						if (sendNamePy.toUpperCase().contains(s.toUpperCase())) {
							listItems.add(chatListInfo);
						}
					} catch (BadHanyuPinyinOutputFormatCombination e) {
					}
				}
			}
			// 查找对应的聊天框里的项
			List<ChatEntity> listDetail = imDao.getDetailInfosByContent(currentUser, s);
			ChatEntity ce;
			ChatListInfo info;
			// Each message that matches adds its own copy of the list info, carrying that
			// message's text and time. A conversation can therefore appear once for its name and
			// again once for each matching message.
			for (int i = 0; i < listDetail.size(); i++) {
				ce = listDetail.get(i);
				info = imDao.getListInfoByListId(ce.getListId(), currentUser);
				if (info != null) {
					info.setLastContent(ce.getContent());
					info.setLastTime(ce.getTvInfoTime());
					// Marks the row as a content hit rather than a normal last-message row.
					info.setLastSenderId("content#");
					listItems.add(info);
				}
			}
			if (listItems.size() == 0) {
				lv_list.setVisibility(View.GONE);
				tv_noresult.setVisibility(View.VISIBLE);
			} else {
				lv_list.setVisibility(View.VISIBLE);
				tv_noresult.setVisibility(View.GONE);
			}
		} else {
			lv_list.setVisibility(View.VISIBLE);
			tv_noresult.setVisibility(View.GONE);
			listItems.addAll(list);
			Collections.sort(listItems);
		}
		listItems = topChatItem(listItems);
		Log.e("界面刷新", listItems.size() + "");

		// The adapter is created on the first call, which comes from initView; later calls only
		// swap its data.
		if (adapter == null) {
			adapter = new IMMainAdapter(this, listItems, currentUser);
			lv_list.setAdapter(adapter);
		} else {
			adapter.setChatList(listItems);
			adapter.notifyDataSetChanged();
		}

	}

	// Modifies the given items in place and returns the same list. Empty sender names are filled
	// from mapName when an entry exists. Missing unread counts are looked up in the database.
	List<ChatListInfo> getListData(List<ChatListInfo> list) {
		for (ChatListInfo cli : list) {
			if ("".equals(cli.getSenderName())) {
				String s;
				if (mapName.get(cli.getListID()) == null) {
					s = "";
				} else {
					s = mapName.get(cli.getListID()).toString();
				}
				if (!"".equals(s)) {
					cli.setSenderName(s);
				}
			}

			try {
				// An empty time or a numeric time below 10000 is replaced by a per-list,
				// per-member time kept in ACache. For example, with lastTime "0", the first
				// refresh stores the current millis under "<listID>_temp_<memberID>", and later
				// refreshes reuse that value, so the row keeps a stable time. A non-numeric time
				// throws NumberFormatException; it is logged and the time is left unchanged.
				if (StringUtil.isEmpty(cli.getLastTime()) || Long.parseLong(cli.getLastTime()) < 10000) {
					String tempKey = cli.getListID() + "_temp_" + LoginUtil.getMemberID();
					String tempTime = mCache.getAsString(tempKey);
					if (!StringUtil.isEmpty(tempTime)) {
						cli.setLastTime(tempTime);
					} else {
						tempTime = System.currentTimeMillis() + "";
						cli.setLastTime(tempTime);
						mCache.put(tempKey, tempTime);
					}
				}
			} catch (NumberFormatException e) {
				LogFileUtil.getInstance().writeException(e);
			}
			if (StringUtil.isEmpty(cli.getNum()))
				cli.setNum(imDao.getAllDetailInfosUnread(cli.getListID(), LoginUtil.getMemberID(ctx)) + "");
		}
		return list;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(broad);
		unregisterReceiver(myNetReceiver);
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	// Runs on the main thread. For type 1 it looks up cached bitmaps for the task ID. If the list
	// has a CircularImageView tagged with that ID, the bitmaps are set directly. If the row is not
	// present, the adapter rebinds so the avatar is drawn when the row appears.
	public void onEventMainThread(GroupAvatarEventBus obj) {
		if (obj != null) {
			if (obj.getType() == 1) {
				ArrayList<Bitmap> bitmaps = GroupAvatarOp.getInstance(ctx).getCachedList(obj.getTaskID());
				if (bitmaps != null) {
					CircularImageView iv = (CircularImageView) lv_list.findViewWithTag(obj.getTaskID());
					if (iv != null && bitmaps.size() > 0) {
						iv.setImageBitmaps(bitmaps);
					} else {
						if (bitmaps.size() > 0)
							adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	// Handles broadcasts on "com.bramero.vwechat.V2". Types 20 and 1 refresh the list; type 1 also
	// drops the mapName entry for "msgId". Type 2 finishes the activity. Type 3 clears mapName and
	// reloads. Types 10–12 mark rows read through updateIsRead with categories "2", "3" and "5",
	// then reload. Type 13 reloads. Types 14 and 15 recompute the title, and type 16 shows
	// "connecting". Types 17–19 update the parent's avatar or unread badge.
	public class Broad extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			// A missing extra leaves type at 0, which falls to the default branch and does
			// nothing.
			int type = 0;
			try {
				type = intent.getIntExtra("type", 0);
			} catch (Exception e) {
			}
			switch (type) {
			case 20:
				mHandler.sendEmptyMessage(0);
				break;
			case 1:
				String msgId = intent.getStringExtra("msgId");
				if (!StringUtil.isEmpty(msgId)) {
					mapName.remove(msgId);
				}
				new Thread() {
					@Override
					public void run() {
						mHandler.sendEmptyMessage(0);
					}
				}.start();
				break;

			case 2:
				finish();
				break;
			case 3:
				mapName.clear();
				reloadlistItems();
				break;
			case 10:
				imDao.updateIsRead("2", "1", LoginUtil.getMemberID(ctx));
				reloadlistItems();
				break;
			case 11:
				imDao.updateIsRead("3", "1", LoginUtil.getMemberID(ctx));
				reloadlistItems();
				break;
			case 12:
				imDao.updateIsRead("5", "1", LoginUtil.getMemberID(ctx));
				reloadlistItems();
				break;
			case 13:
				reloadlistItems();
				break;
			case 14:
			case 15:
				mHandler.sendEmptyMessage(6);
				break;
			case 16:// 更新消息加载
				mHandler.sendEmptyMessage(7);
				break;
			case 17:// --更新账号其他信息【包括个人信息收信信息
				((HomeTabHostAcitivity) IMMainActivity.this.getParent()).updateHeadInfo(LoginUtil.getMemberID(),
						mTopHeadIv);
				intent.getIntExtra("otherCount", -1);
				((HomeTabHostAcitivity) getParent()).updateUnreadMsgNum(mUnreadMsgTv,
						intent.getIntExtra("otherCount", -1));
				break;
			case 18:
				((HomeTabHostAcitivity) getParent()).updateUnreadMsgNum(mUnreadMsgTv,
						intent.getIntExtra("otherCount", -1));
				// The parent refreshes its last content only while its slider is open.
				if (((HomeTabHostAcitivity) getParent()).sliderIsOpen) {
					((HomeTabHostAcitivity) getParent()).getLastContent();
				}
				break;
			case 19:// --更新个人信息
				((HomeTabHostAcitivity) IMMainActivity.this.getParent()).updateHeadInfo(LoginUtil.getMemberID(),
						mTopHeadIv);
				break;
			default:
				break;
			}
		}
	}

	// Created when the activity is constructed on the main thread, so handleMessage runs there
	// whichever thread sends. What 0 refreshes the list, 6 sets the title from network and
	// ChatConnection state, and 7 shows the connecting animation.
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 7:
				showConnecting();
				break;
			case 6:
				if (LoginUtil.isNetworkAvailable() && ChatConnection.getInstance().isConnected()) {
					showIsConnected();
				} else {
					showNotConnected();
				}
				break;
			case 0:
				// Takes the text from whichever search bar is visible, so a background refresh
				// keeps the current filter.
				String s = rl_top_im2.getVisibility() == View.VISIBLE ? searchEditTextIm2.getText().toString()
						: searchEditText.getText().toString();
				getDateOrsearch(s.toString());
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	// Shows the dialog on the caller's thread, while cancelLoading posts to the UI thread.
	@Override
	public void loading(String toast) {
		if (this != null && !IMMainActivity.this.isFinishing()) {
			mLoadingDialog.show();
		}
	}

	@Override
	public void cancelLoading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mLoadingDialog != null && mLoadingDialog.isShowing())
					try {
						mLoadingDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		});
	}

	@Override
	public void toast(final String toast) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new MyAlertDialog.Builder(ctx).setTitle("提示").setMessage(toast).setPositiveButton("确定", null)
						.show();
			}
		});
	}

	private void initPopuWindows() {
		ll_myneed_popup = View.inflate(this, R.layout.add_person, null);
		// Measuring with zero specs (unspecified) gives a measured width before the popup is ever
		// shown; ll_function1_len depends on that width.
		ll_myneed_popup.measure(0, 0);
		popup = new PopupWindow(ll_myneed_popup, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
		// The popup does not take focus; setOutsideTouchable lets a tap outside dismiss it.
		popup.setFocusable(false);
		// 点击空白处时，隐藏掉pop窗口
		popup.setOutsideTouchable(true);
		popup.update();
		ll_myneed_popup.setFocusableInTouchMode(true);
		ll_function1 = (LinearLayout) ll_myneed_popup.findViewById(R.id.ll_function1);// 增加聊天室
		ll_function2 = (LinearLayout) ll_myneed_popup.findViewById(R.id.ll_function2);
		ll_function3 = (LinearLayout) ll_myneed_popup.findViewById(R.id.ll_function3);// 发信息
		ll_function1_len = (popup.getContentView().getMeasuredWidth() / 2) + 75;
		System.out.println("bbbbbbbbbbb:" + ll_function1_len);

		ll_function1.setVisibility(View.GONE);// 去掉增加聊天室

		// 监听器
		ll_function2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ll_function2回调
				Intent intent = new Intent(IMMainActivity.this, AddressMainSelectorActivity.class);
				intent.putExtra("initCount", 1);
				// onActivityResult handles only request code 0, so the result for 123 is not
				// processed here.
				startActivityForResult(intent, 123);
				popup.dismiss();
			}
		});
		ll_function3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ll_function3回调
				startActivity(new Intent(ctx, ShareInfoActivity.class));
				popup.dismiss();
			}
		});
		// 头像点击事件
		mTopHeadIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//显示左边栏
				((HomeTabHostAcitivity) getParent()).showLeftDrawer();
			}
		});

		ll_myneed_popup.findViewById(R.id.scan_qr_code).setOnClickListener(new View.OnClickListener() {
			// 扫一扫二维码
			@Override
			public void onClick(View v) {
				// 打开扫描界面扫描条形码或二维码
				startActivityForResult(new Intent(IMMainActivity.this, CaptureActivity.class), 0);
				popup.dismiss();
			}
		});
	}

	// Looks up the views, loads the header avatar and unread badge from the parent, and takes the
	// loading AnimationDrawable from wLoading's background. It then does the first list load,
	// which creates the adapter. initPopuWindows runs last because it attaches a listener to
	// mTopHeadIv, found above.
	private void initView() {
		needAnimation1 = AnimationUtils.loadAnimation(this, R.anim.need_my1);
		needAnimation2 = AnimationUtils.loadAnimation(this, R.anim.need_my2);
		btn_edit = (Button) findViewById(R.id.btn_edit);
		ll_fasong = (LinearLayout) findViewById(R.id.ll_fasong);
		ll_topsearch = (LinearLayout) findViewById(R.id.ll_topsearch);
		ll_topimback = (LinearLayout) findViewById(R.id.ll_topimback);
		rl_top_im2 = (RelativeLayout) findViewById(R.id.rl_top_im2);
		rl_top = (RelativeLayout) findViewById(R.id.rl_top);

		ll_topsearch.setVisibility(View.VISIBLE);

		tv_noresult = (TextView) findViewById(R.id.tv_noresult);
		msg_title = (TextView) findViewById(R.id.im_main_title);

		ll_fasong.setVisibility(View.VISIBLE);

		lv_list = ((ListView) findViewById(R.id.lv_list));

		searchEditText = ((EditText) findViewById(R.id.search_texts));
		searchEditTextIm2 = ((EditText) findViewById(R.id.search_texts_topIm));
		ll_network = (LinearLayout) findViewById(R.id.ll_network);

		btn_all = ((Button) findViewById(R.id.btn_all));
		btn_group = ((Button) findViewById(R.id.btn_group));
		wLoading = (ImageView) findViewById(R.id.msg_loading);

		head_rl = (RelativeLayout) findViewById(R.id.top_bar_head_rl);
		head_rl.setVisibility(View.VISIBLE);
		mTopHeadIv = (ImageView) findViewById(R.id.top_bar_head_iv);
		mUnreadMsgTv = (TextView) findViewById(R.id.unread_tv);
		((HomeTabHostAcitivity) IMMainActivity.this.getParent()).updateHeadInfo(LoginUtil.getMemberID(), mTopHeadIv);
		((HomeTabHostAcitivity) getParent()).getOtherUnreadNum(mUnreadMsgTv);

		ad = ((AnimationDrawable) wLoading.getBackground());
		String s = searchEditTextIm2.getText().toString();
		getDateOrsearch(s.toString());
		initPopuWindows();
	}

	// Both search fields re-run the full query on every text change.
	private void initListener() {
		// 搜索
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				getDateOrsearch(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// These two buttons only swap background drawables; they do not change what the list
		// shows.
		btn_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_all.setBackgroundResource(R.drawable.add_1_press);
				btn_group.setBackgroundResource(R.drawable.add_3_normal);
			}
		});
		btn_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_all.setBackgroundResource(R.drawable.add_1_normal);
				btn_group.setBackgroundResource(R.drawable.add_3_press);
			}
		});

		// 加号
		ll_fasong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the popup: the first tap shows it under the plus button, and the next
				// tap hides it.
				if (!popup.isShowing()) {
					popup.showAsDropDown(IMMainActivity.this.findViewById(R.id.ll_fasong), -ll_function1_len, 0);
				} else {
					popup.dismiss();
				}
			}
		});
		// 点击搜索
		ll_topsearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rl_top.setVisibility(View.GONE);
				rl_top_im2.setVisibility(View.VISIBLE);
				// Clearing the field fires its TextWatcher, which refreshes the list unfiltered.
				searchEditTextIm2.setText("");
				searchEditTextIm2.requestFocus();

				InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		// 点击搜索框返回
		ll_topimback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves searchEditTextIm2's text in place but shows the unfiltered list; the text
				// is cleared the next time search opens.
				rl_top.setVisibility(View.VISIBLE);
				rl_top_im2.setVisibility(View.GONE);
				getDateOrsearch("");

				InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		searchEditTextIm2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				getDateOrsearch(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	// 置顶处理
	private synchronized List<ChatListInfo> topChatItem(List<ChatListInfo> listItems) {
		String topList = mCache.getAsString("TOPLIST");
		int temp = 0;

		if (!StringUtil.isEmpty(topList)) {
			List<TopModel> topArray = JSONArray.parseArray(topList, TopModel.class);
			Collections.sort(topArray);
			for (TopModel info : topArray) {
				if (info.getIsTop() == 1) {
					ChatListInfo chatListInfo = new ChatListInfo();
					chatListInfo.setListID(info.getServiceNo());
					chatListInfo.setLoginNum(LoginUtil.getMemberID(ctx));
					int index = listItems.indexOf(chatListInfo);
					if (index > -1) {
						ChatListInfo tempInfo = listItems.get(index);
						temp++;
						listItems.remove(index);
						listItems.add(temp - 1, tempInfo);
					}
				}
			}
		}

		ChatListInfo topChatInfo = null;

		for (ChatListInfo chatInfo : listItems) {
			if (chatInfo.getListID() != null && chatInfo.getListID().equals(topListID)) {
				topChatInfo = chatInfo;
				break;
			}
		}
		if (topChatInfo != null) {
			listItems.remove(topChatInfo);
			listItems.add(temp, topChatInfo);
		}

		return listItems;
	}

	// Type "1" deletes the list row; type "6" marks it deleted and removes details without a list.
	// Any other type only marks the row deleted. Detail deletion failures are printed and ignored.
	// The V2 type 3 broadcast makes Broad clear mapName and reload. The V2 type 18 broadcast sends
	// the other-unread total for the parent's badge.
	public void removeChatItemFromList(String listId, String type) {
		String currentUser = LoginUtil.getMemberID(ctx);
		if ("1".equals(type)) {
			imDao.deleteInfoByList(listId, currentUser);
		} else if ("6".equals(type)) {
			imDao.updateIsDel("true", "" + listId, currentUser);
			imDao.deleteInfoByDetailNoList(listId, currentUser);
		} else {
			imDao.updateIsDel("true", "" + listId, currentUser);
		}
		try {
			imDao.deleteDetailListInfos(listId, currentUser);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = new Intent("com.bramero.vwechat.V2");
		intent.putExtra("type", 3);
		sendBroadcast(intent);
		Intent intent2 = new Intent("com.bramero.vwechat.V1");
		intent2.putExtra("type", 1);
		sendBroadcast(intent2);
		Intent intent4 = new Intent("com.bramero.vwechat.V2");
		intent4.putExtra("type", 18);
		intent4.putExtra("otherCount", imDao.getOtherUnreadAll());
		sendBroadcast(intent4);
		reloadlistItems();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with no repeat is always consumed. In normal mode, with the popup hidden, it
		// broadcasts V1 type 2 instead of finishing. Otherwise it leaves search mode, closes the
		// popup and shows the unfiltered list. Other keys return false.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if (popup.isShowing() == false && rl_top.getVisibility() != View.GONE) {
				Intent is = new Intent("com.bramero.vwechat.V1");
				is.putExtra("type", 2);
				sendBroadcast(is);
			} else {
				rl_top.setVisibility(View.VISIBLE);
				rl_top_im2.setVisibility(View.GONE);
				getDateOrsearch("");
				popup.dismiss();
			}
			return true;
		}
		return false;
	}

	// When the active network is available, it hides the banner and, only after a recorded loss,
	// starts the connection again 1000 ms later. When it is not, it shows the banner, reports the
	// disconnect to ChatConnection and records the loss.
	private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				netInfo = mConnectivityManager.getActiveNetworkInfo();
				if (netInfo != null && netInfo.isAvailable()) {
					ll_network.setVisibility(View.GONE);
					if (!connectIsGood) {
						connectIsGood = true;
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								ConnUtil.startConnectionIfNeeded(getApplicationContext());
							}
						}, 1000);
					}
				} else {
					ll_network.setVisibility(View.VISIBLE);
					LoginUtil.showNotConn(ctx);
					ChatConnection.getInstance().onDisconnected(ctx);
					connectIsGood = false;
				}
			}
		}
	};

	// Re-reads the pinned ID, which may have changed while the activity was stopped, then reloads.
	@Override
	protected void onRestart() {
		super.onRestart();
		SharedPreferences sharedata = getSharedPreferences("topChatId", 0);
		topListID = sharedata.getString(LoginUtil.getMemberID(ctx), "-1");
		reloadlistItems();
	}

	private NetworkInfo netInfo;

	private ConnectivityManager mConnectivityManager;

	@Override
	protected void onResume() {
		// Unlocks the parent's drawer each time this tab becomes visible.
		super.onResume();
		((HomeTabHostAcitivity) getParent()).LockDrawerLayout(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 is the QR scan; the scanned "result" string goes to GroupQRCodeDecodeTask,
		// with this activity passed as the INetworkView.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK && data != null) {
				// 取得扫描的二维码的数据
				new GroupQRCodeDecodeTask(data.getStringExtra("result"), ctx, this);
			}
		}
	}

	// Can be called from any thread: the worker posts 0 then 6, and the main-thread handler runs
	// them in that order, so the list refreshes before the title is updated.
	public void reloadlistItems() {
		new Thread(new Runnable() {
			public void run() {
				mHandler.sendEmptyMessage(0);
				mHandler.sendEmptyMessage(6);
			}
		}).start();
	}
}
