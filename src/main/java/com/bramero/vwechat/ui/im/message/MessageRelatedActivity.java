/*
 * Shows, for one group message, which members have read it and which have not, on two swipeable
 * pages under two tabs. onCreate reads the message id, group id and group name from the intent,
 * binds the views and listeners, then sends a type-8 request over the chat connection. A
 * background task then polls a shared application slot until a reply arrives, 45 seconds pass or
 * the network drops. A success reply supplies comma-separated read and unread member ids;
 * otherwise ids saved in preferences for the message are used. showReadStatus splits those ids
 * into lists and builds one CommonLayout page per list, each drawing member heads in rows of six
 * with a load-more button past the first 24.
 */
package com.bramero.vwechat.ui.im.message;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.connection.ChatConnection;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.model.MemberBasicModel;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.im.message.db.MsgRelatedSharedPre;
import com.bramero.vwechat.ui.im.model.IMGroupUtil;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MessageRelatedActivity extends BaseActivity {

	/**
	 * Member ids for each page; a list is replaced only when its id string is non-empty, so an
	 * empty string keeps the earlier contents.
	 */
	private final ArrayList readList = new ArrayList();
	private final ArrayList unreadList = new ArrayList();
	LoadingDialog loadingDialog;
	/**
	 * Pages given to the pager adapter: index 0 is the read page and index 1 the unread page, in
	 * the order showReadStatus adds them.
	 */
	private final List pageViews = new ArrayList();

	/**
	 * tabLayouts and tabLines are filled in the same order, so selectTab can use one index for the
	 * tab, its underline and the pager page.
	 */
	List tabLayouts = new ArrayList();
	List tabLines = new ArrayList();
	MsgRelatedSharedPre readStatePrefs;

	/**
	 * One pager page: a scroll view whose rows hold one head-and-name cell per member id, copied
	 * from the list passed to the constructor.
	 */
	class CommonLayout extends LinearLayout {
		private final ArrayList members = new ArrayList();
		/**
		 * Members after the first pageSize, drawn only when the load-more row is tapped.
		 */
		private final ArrayList pendingMembers = new ArrayList();
		private final ArrayList firstPageMembers = new ArrayList();
		private ScrollView scrollView;
		LinearLayout loadMoreLayout;

		public CommonLayout(int layoutID, ArrayList list) {
			super(ctx);
			members.clear();
			members.addAll(list);
			initPage(layoutID);
		}

		private void initPage(int layoutID) {
			ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			LayoutInflater inflater = LayoutInflater.from(ctx);
			scrollView = (ScrollView) inflater.inflate(layoutID, null);
			addView(scrollView, params);

			final LinearLayout userInReceipt = (LinearLayout) findViewById(R.id.user_in_receipt);
			userInReceipt.removeAllViews();
			loadMoreLayout = (LinearLayout) findViewById(R.id.ll_get_more);
			// Tapping load-more appends pendingMembers after the first-page rows and then hides
			// the button, so it can add them only once.
			loadMoreLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fillMembers(userInReceipt, pendingMembers, true);
					loadMoreLayout.setVisibility(GONE);
				}
			});

			// prepare to load head according with members
			memberMap.putAll(new WeixinService()
					.getMemberInfoNameVSId(members));

			// memberMap is filled before this split because fillMembers looks up each id in it.
			// Example: with 30 members, ids 0–23 form four rows of six and ids 24–29 wait in
			// pendingMembers; with 24 or fewer, all are drawn and the button is hidden.
			if (members.size() > pageSize) {
				firstPageMembers.addAll(members.subList(0, pageSize));
				pendingMembers.addAll(members.subList(pageSize, members.size()));

				fillMembers(userInReceipt, firstPageMembers, false);
				loadMoreLayout.setVisibility(VISIBLE);
			} else {
				fillMembers(userInReceipt, members, false);
				loadMoreLayout.setVisibility(GONE);
			}
		}

		/**
		 * The weight sum of 6, with each cell given zero width and weight 1, splits a row into six
		 * equal slots; a short last row leaves the remaining slots empty.
		 */
		private LinearLayout createRow() {
			LinearLayout row = new LinearLayout(ctx);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			row.setLayoutParams(params);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setWeightSum(6);
			row.setPadding(5, 5, 5, 5);

			return row;
		}

		/**
		 * Starts a new row every sixth item. With appendEnd, the row index is shifted by pageSize
		 * / 6, so pending item 0 opens row (0 + 24) / 6 = 4, right after the four first-page rows;
		 * pending item 7 goes to row (7 + 24) / 6 = 5, slot 7 % 6 = 1.
		 */
		protected void fillMembers(LinearLayout userInReceipt,
								   ArrayList list, boolean appendEnd) {
			LinearLayout.LayoutParams params;

			// This placeholder row is replaced at i = 0 before any cell is added to it.
			LinearLayout row = new LinearLayout(ctx);
			for (int i = 0; i < list.size(); i++) {
				if (i % 6 == 0) {
					row = createRow();
					if (appendEnd)
						userInReceipt.addView(row, (i + pageSize) / 6);
					else
						userInReceipt.addView(row, i / 6);
				}

				LayoutInflater inflater = LayoutInflater.from(ctx);
				RelativeLayout item = (RelativeLayout) inflater.inflate(
						R.layout.message_read_item, null);
				params = new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.MATCH_PARENT, 1);
				item.setLayoutParams(params);

				// The tag is the index within the list passed in, not the member's position across
				// both batches.
				item.setTag(i);
				// Cells are added left to right, so slot i % 6 equals the row's current child
				// count; if the insert throws, the member gets no name or head.
				try {
					row.addView(item, i % 6);
				} catch (IndexOutOfBoundsException e) {
					// skip items that cannot be placed in the row
					continue;
				}

				// fill member name
				String name = "";
				// An id with no entry in memberMap shows the unknown-name string and a default
				// head.
				Object memberId = list.get(i);
				MemberBasicModel member = (MemberBasicModel) memberMap.get(memberId);
				ImageView imageView = (ImageView) item.getChildAt(0);
				if (member == null) {
					name = getString(R.string.unknown);
					DefaultHeadUtil.getInstance().showHeadWithName("0", "未知", imageView);
				} else {
					name = member.getMemberName();

					// The default head is shown first, and the avatar is loaded over it only when
					// the avatar string is non-empty.
					DefaultHeadUtil.getInstance().showHead(member.getMemberId(), imageView);

					if (!StringUtils.isEmpty(member.getAvatar())) {
						String avatar = member.getAvatar();
						if (!StringUtils.isEmpty(avatar)) {
							HeadIconLoader.getInstance().loadAvatar(avatar, imageView);
						}
					}
				}
				// The item layout is expected to hold the image as child 0 and the name text as
				// child 1.
				TextView nameText = (TextView) item.getChildAt(1);
				nameText.setText(name);
			}
		}

	}

	/**
	 * The prebuilt views serve as their own page keys, so isViewFromObject compares identity.
	 * instantiateItem and destroyItem only attach and detach the same view objects and never
	 * rebuild them.
	 */
	class MyPagerAdapter extends PagerAdapter {
		private final List pViews;

		public MyPagerAdapter(List pViews) {
			this.pViews = pViews;
		}

		// 销毁position位置的界面
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) pViews.get(position));
		}

		// 获取当前窗体界面数
		@Override
		public int getCount() {
			return pViews.size();
		}

		// 初始化position位置的界面
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView((View) pViews.get(position));
			return pViews.get(position);
		}

		// 判断是否由对象生成界面
		@Override
		public boolean isViewFromObject(View v, Object obj) {
			return v == obj;
		}
	}

	/**
	 * 24 is four full rows of six, so the append offset (i + pageSize) / 6 equals i / 6 + 4
	 * exactly.
	 */
	private final int pageSize = 24;

	ViewPager pager;
	TextView titleText, readCountText, unreadCountText;
	TextView refreshText;
	LinearLayout readTab, unreadTab, contentLayout;
	TextView readTabLine, unreadTabLine;

	// Params
	String msgId;
	String groupId, groupName;

	/**
	 * Maps each member id to the MemberBasicModel that fillMembers reads; every CommonLayout adds
	 * its members here, so both pages share the entries.
	 */
	Map memberMap = new HashMap();

	// 文件存储
	ACache cache;

	/**
	 * Intent extras are read before initViews because the title uses groupName, and initViews runs
	 * before bindListeners because that is where refreshText is assigned.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_state);

		cache = ACache.get(this);

		readStatePrefs = new MsgRelatedSharedPre(ctx);

		// init data first
		readIntentExtras();

		// construct layout
		initViews();

		// regist listener
		bindListeners();

		requestReadStatus();
	}

	/**
	 * Each call hides the refresh text, shows a non-cancelable loading dialog and sends a new
	 * request, so tapping refresh repeats the whole cycle.
	 */
	private void requestReadStatus() {
		refreshText.setVisibility(View.GONE);

		loadingDialog = new LoadingDialog(this,
				R.style.dialogNeed,"正在加载...");
		loadingDialog.setCancelable(false);
		loadingDialog.show();

		VWTProtocol.RequestAction.Builder aboutBuilder = VWTProtocol.RequestAction.newBuilder();
		aboutBuilder.setType(8);
		Map registerMap = new HashMap();
		registerMap.put("roleId", LoginUtil.getMemberID());
		registerMap.put("msgId", msgId);
		// taskId 使用解码后的群组ID，解码失败时使用原值
		long id = IMGroupUtil.decodeGroupId(groupId);
		if (id == 0) {
			registerMap.put("taskId", groupId);
		} else {
			registerMap.put("taskId", String.valueOf(id));
		}
		aboutBuilder.setContent(JSON.toJSONString(registerMap));
		// Each request carries a fresh random id.
		aboutBuilder.setRequestId(UUID.randomUUID().toString());
		// The shared reply slot is cleared before sending, so the poll below picks up only a reply
		// stored after this point.
		VWeChatApplication.getInstance().setAboutJson(null);
		// Send protobuff message
		ChatConnection.getInstance().sendRequest(MessageRelatedActivity.this,
				VWTProtocol.Packet.Head.RequestAction, aboutBuilder.build().toByteString());

		// Checks the slot about every 500 ms. A reply stored at 1.2 s is found on the check near
		// 1.5 s and is cleared from the slot as it is taken. Returns null after 45,000 ms, or as
		// soon as the network reports disconnected.
		new AsyncTask<Void, Void, VWTProtocol.Response>() {

			@Override
			protected VWTProtocol.Response doInBackground(Void... params) {
				long requestStartTime = System.currentTimeMillis();
				while (true) {
					if (System.currentTimeMillis() - requestStartTime > 45000L) {
						break;
					}
					VWTProtocol.Response response = VWeChatApplication.getInstance().getAboutJson();
					if (response != null) {
						VWeChatApplication.getInstance().setAboutJson(null);
						return response;
					}
					if (!NetworkUtils.isConnected(ctx)) {
						break;
					}
					try {
						// An interrupt is ignored, and polling continues until a reply, the
						// timeout or a disconnect.
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}// 请等待。
				}
				return null;
			}

			@Override
			protected void onPostExecute(VWTProtocol.Response response) {
				// Runs on the UI thread; the dialog is closed and the content shown in every
				// outcome.
				loadingDialog.cancel();
				loadingDialog.dismiss();
				contentLayout.setVisibility(View.VISIBLE);

				if (response != null) {
					// Only code 0 is read as success and parsed for the readRoleIds and
					// NoReadRoleIds fields; any other code, or no reply, falls back to the lists
					// saved in preferences under msgId.
					if (response.getResponseCode() == 0) {
						refreshText.setVisibility(View.GONE);

						JSONObject result = JSON.parseObject(response
								.getResponseContent().toStringUtf8());
						String read = result.getString("readRoleIds");
						String unread = result.getString("NoReadRoleIds");
						showReadStatus(read, unread);
					} else {
						// 获取网络资源失败，先读取缓存
						String read = readStatePrefs.getReadPersons(msgId);
						String unread = readStatePrefs.getUnReadPersons(msgId);

						showReadStatus(read, unread);
					}
				} else {
					showToast("网络连接错误！");
					refreshText.setVisibility(View.GONE);
					// 获取网络资源失败，先读取缓存
					String read = readStatePrefs.getReadPersons(msgId);
					String unread=readStatePrefs.getUnReadPersons(msgId);
					showReadStatus(read, unread);
				}

			}

		}.execute();
	}

	private void readIntentExtras() {
		Intent it = getIntent();
		msgId = StringUtils.defaultIfEmpty(it.getStringExtra("msg_id"));
		groupId = StringUtils.defaultIfEmpty(it.getStringExtra("group_id"));
		groupName = StringUtils.defaultIfEmpty(it.getStringExtra("group_name"));
	}

	private void bindListeners() {
		// back to return
		findViewById(R.id.a_topbar_left_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		refreshText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// request again
				requestReadStatus();
			}
		});
	}

	/**
	 * Content stays hidden until a reply, or the fallback, has been handled.
	 */
	private void initViews() {
		contentLayout = (LinearLayout) findViewById(R.id.ll_content);
		contentLayout.setVisibility(View.GONE);
		readTab = (LinearLayout) findViewById(R.id.ll_tab_1);
		readCountText = (TextView) findViewById(R.id.tv_yidu);
		readTabLine = (TextView) findViewById(R.id.tv_tab1_line);
		unreadTab = (LinearLayout) findViewById(R.id.ll_tab_2);
		unreadCountText = (TextView) findViewById(R.id.tv_weidu);
		unreadTabLine = (TextView) findViewById(R.id.tv_tab2_line);

		titleText = (TextView) findViewById(R.id.a_topbar_title_text);
		titleText.setText(groupName); // set title

		refreshText = (TextView) findViewById(R.id.tv_des);
		findViewById(R.id.a_topbar_right_btn).setVisibility(View.GONE);

		pager = (ViewPager) findViewById(R.id.viewpager);

		// Tab 0 is the read tab and tab 1 the unread tab, matching the page order in pageViews.
		tabLayouts.add((LinearLayout) findViewById(R.id.ll_tab_1));
		tabLayouts.add((LinearLayout) findViewById(R.id.ll_tab_2));
		tabLines.add((TextView) findViewById(R.id.tv_tab1_line));
		tabLines.add((TextView) findViewById(R.id.tv_tab2_line));

		// set click listener
		for (int i = 0; i < tabLayouts.size(); i++) {
			final int tab = i;
			((LinearLayout) tabLayouts.get(i))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selectTab(tab);
						}
					});
		}
	}

	/**
	 * The chosen tab gets a white background and a visible underline, the others gray with hidden
	 * underlines, and the pager moves to the page with the same index.
	 */
	protected void selectTab(int curTag) {
		for (int i = 0; i < tabLayouts.size(); i++) {
			if (i == curTag) {
				((LinearLayout) tabLayouts.get(i)).setBackgroundResource(R.color.color_white);
				((TextView) tabLines.get(i)).setVisibility(View.VISIBLE);
			} else {
				((LinearLayout) tabLayouts.get(i)).setBackgroundResource(R.color.color_gray);
				((TextView) tabLines.get(i)).setVisibility(View.INVISIBLE);
			}
		}
		pager.setCurrentItem(curTag);
	}

	/**
	 * Example: read "a,b,c" and unread "d" give counts 3 and 1. Only the unread string is saved to
	 * preferences, keyed by msgId.
	 */
	protected void showReadStatus(String read, String unread) {

		if (!StringUtils.isEmpty(read)) {
			readList.clear();
			readList.addAll(Arrays.asList(read.split(",")));
		}

		if (!StringUtils.isEmpty(unread)) {
			unreadList.clear();
			unreadList.addAll(Arrays.asList(unread.split(",")));

			// 保存未读名单
			readStatePrefs.saveUnReadPersons(msgId, unread);
		}
		// Counts come from list sizes, which keep earlier ids when the matching string was empty.
		readCountText.setText(""+readList.size());
		unreadCountText.setText(""+unreadList.size());
		// Page 0 is the read list and page 1 is the unread list. selectTab(0) below opens on page
		// 0.
		pageViews
				.add(new CommonLayout(R.layout.viewpager_child, readList));
		pageViews.add(new CommonLayout(R.layout.viewpager_child, unreadList));

		MyPagerAdapter adapter = new MyPagerAdapter(pageViews);
		pager.setAdapter(adapter);
		selectTab(0);
	}

}
