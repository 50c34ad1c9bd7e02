/*
 * Lists the logged-in member's group chats and acts on a tap in one of two ways. With launch extra
 * "type" 2 it resolves the group's members and returns them to the caller with result code 12345;
 * otherwise it sends several broadcasts and opens MsgDetailActivity for the group, carrying any
 * forwarded ChatEntity. onCreate reads that type, binds views and listeners, then loads the groups
 * once.
 */
package com.bramero.vwechat.ui.address.weixin;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.adpter.ImGroupSelectorAdpater;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.detail.MsgDetailActivity;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择转发消息的群组
 */
public class WeixinImGroupSelectorActivity extends BaseActivity {
	private LinearLayout editButton;
	ACache cache;
	private ListView listView;

	/**
	 * Holds only chats whose type is "2", in adapter order, so click positions index straight into
	 * it.
	 */
	private final List chatList = new ArrayList();
	private ImGroupSelectorAdpater adapter;
	private MessageManager messageManager;
	private int type = 0;

	private void loadGroups() {
		List<ChatListInfo> list = this.messageManager.getListInfosISgroup(LoginUtil
				.getMemberID(this));
		// Visibility is decided on the full query result, before the type "2" filter below.
		if (list.size() == 0) {
			this.findViewById(R.id.tv_noresult).setVisibility(View.VISIBLE);
			this.listView.setVisibility(View.GONE);
		} else {
			this.findViewById(R.id.tv_noresult).setVisibility(View.GONE);
			this.listView.setVisibility(View.VISIBLE);
		}
		for (ChatListInfo item : list) {
			if (item.getType().equals("2")) {
				chatList.add(item);
			}
		}
		adapter = new ImGroupSelectorAdpater(chatList, this);
		this.listView.setAdapter(adapter);
	}

	private void bindListeners() {
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The local broadcast goes out before the selection is handled.
				LocalBroadcastManager.getInstance(WeixinImGroupSelectorActivity.this)
						.sendBroadcast(new Intent("com.bramero.vwechat.ui.contact.ContactsActivity"));
				onGroupSelected(position);
			}
		});
	}

	private void initViews() {
		editButton = (LinearLayout) findViewById(R.id.btn_edit);
		listView = (ListView) findViewById(R.id.lv_list);
	}

	private void onGroupSelected(int position) {
		Intent intent;
		ChatEntity forwardContent = (ChatEntity) getIntent().getParcelableExtra("forwardContent");
		if (this.type == 2) {
			
			intent = new Intent();
			ArrayList<String> sendNames = new ArrayList<String>();
			ChatListInfo item = (ChatListInfo) chatList
					.get(position);
			WeixinService weixinService = new WeixinService();
			// Reserve1 holds comma-separated member ids; each known member becomes
			// "name#tel#id#avatar", and unknown ids are skipped, so "7,9" with only 7 known gives
			// one entry.
			String[] ids = item.getReserve1().split(",");
			for (String id : ids) {
				WeixinInfo info = weixinService.getMemberInfo(id, this);
				if (info != null) {
					sendNames.add(info.getMemberName() + "#"
							+ info.getTelNum() + "#" + info.getId() + "#"
							+ info.getAvatar());
				}
			}

			intent.putStringArrayListExtra("sendNames", sendNames);
			intent.putExtra("forwardContent", forwardContent);
			setResult(12345, intent);
			finish();
		}else{
			Intent intentBroad = new Intent("com.bramero.sendCarte");
			intentBroad.putExtra("type", 0);
			sendBroadcast(intentBroad);
			String closeId = getIntent().getStringExtra("listID");
			intentBroad = new Intent("com.bramero.vwechat.V3");
			intentBroad.putExtra("type", 99);
			intentBroad.putExtra("closeId", closeId);
			sendBroadcast(intentBroad);
			intentBroad = new Intent("com.bramero.voipapp10");
			intentBroad.putExtra("type", 4);
			sendBroadcast(intentBroad);

			ChatListInfo chatListInfo = (ChatListInfo) chatList.get(position);
			Intent intentClose = new Intent("com.bramero.vwechat.V1");
			intentClose.putExtra("type", 4);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intentClose);
			String strNums;// 取消息数
			int nums;
			intent = new Intent(this, MsgDetailActivity.class);
			intent.putExtra("taskId", chatListInfo.getListID());
			intent.putExtra("taskName", chatListInfo.getSenderName());
			intent.putExtra("taskPhone", chatListInfo.getReserve1());
			intent.putExtra("isSendCarte", this.getIntent().getBooleanExtra("isSendCarte", false));
			 intent.putExtra("sendNames",
			 this.getIntent().getStringExtra("sendNames"));
			intent.putExtra("type", "2");
			// With no forwarded content, or forwarding into the same list, the chat is marked
			// isSame and existing activities above it are cleared.
			if (forwardContent == null
					|| chatListInfo.getListID().equals(forwardContent.getListId())) {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("isSame", true);
			} else {
				intent.putExtra("isSame", false);
			}
			intent.putExtra("forwardContent", forwardContent);
			startActivity(intent);
			overridePendingTransition(R.anim.push_in, R.anim.push_out);
			sendBroadcast(intentClose);

			// Without a count the screen closes right away.
			if (chatListInfo.getNum() == null
					|| "".equals(chatListInfo.getNum())) {
				finish();
				return;
			}

			strNums = chatListInfo.getNum();
			// Integer.parseInt throws on a non-numeric count.
			nums = Integer.parseInt(strNums);
			intentClose = new Intent("com.bramero.vwechat.V1");
			intentClose.putExtra("type", 3);
			intentClose.putExtra("nums", nums);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.weixin_im_selector);
		cache = ACache.get(this);
		messageManager = MessageManager.getInstance(this);
		type = this.getIntent().getIntExtra("type", 0);
		initViews();
		bindListeners();
		loadGroups();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event closes the screen; repeats fall through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
