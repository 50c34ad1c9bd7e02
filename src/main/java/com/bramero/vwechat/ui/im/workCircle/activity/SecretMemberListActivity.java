/*
 * Lists the receivers of one message and opens a member's personal work circle on request.
 * onCreate runs initUi, which finds the views, before initData, which needs the list view to
 * attach an adapter over the initially empty members list. loadMembers queries the server off the
 * UI thread. parseMemberList then moves back to the UI thread to fill the list and refresh the
 * adapter.
 */
package com.bramero.vwechat.ui.im.workCircle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.TitleBar;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.im.workCircle.PersonalWorkCircleActivity;
import com.bramero.vwechat.ui.im.workCircle.adapter.SecretListAdapter;
import com.bramero.vwechat.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecretMemberListActivity extends Activity {

	private List members;
	private WeixinService weixinService;
	private SecretListAdapter adapter;
	private ListView memberListView;
	private LinearLayout backButton;

	private void findViews() {
		memberListView = (ListView) findViewById(R.id.lv_list);
		backButton = (LinearLayout) findViewById(R.id.btn_back);
	}

	private void initData() {
		String msgId = getIntent().getStringExtra("msg_id");
		members = new ArrayList();
		weixinService = new WeixinService();
		adapter = new SecretListAdapter(members, SecretMemberListActivity.this);
		memberListView.setAdapter(adapter);
		loadMembers(msgId);
	}

	private void initUi() {
		new TitleBar().init(this);
		findViews();
		bindListeners();
	}

	/**
	 * 异步加载消息的接收成员列表
	 * @param msgId
	 */
	private void loadMembers(final String msgId) {
		// The request runs on a plain thread, keyed by the message id and the current corp id,
		// with request code "1411".
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> parms = new HashMap<String, String>();
				parms.put("pkMessage", msgId);
				parms.put("corpId", LoginUtil.getCorpID());
				String respStr = HttpUtil.getInstance().requestNormal(parms,
						"1411");
				final HttpResponse response = JSON.parseObject(respStr,
						HttpResponse.class);
				// A null parse result or any code other than "0000" shows a toast on the UI
				// thread, using the server's description when a response exists.
				if (response != null && "0000".equals(response.getResponseCode())) {
					parseMemberList(response.getResponseBody());
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(
									SecretMemberListActivity.this,
									response != null ? response.getResponseDesc() : getString(R.string.request_failed),
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 解析body字段成员,并添加到列表中
	 * @param body
	 */
	private void parseMemberList(final String body) {
		// Parsing and list updates happen on the UI thread, so members and the adapter are only
		// touched from that thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonObj = new JSONObject(body);
					JSONArray jsArray = jsonObj.getJSONArray("content");
					for (int i = 0, length = jsArray.length(); i < length; i++) {
						JSONObject item = jsArray.getJSONObject(i);
						String empId = item.getString("receiver");
						String empName = item.getString("receiverName");
						// Each receiver id is resolved to a full member record locally and shown
						// ticked. A JSONException stops the loop; members already added stay in
						// the list, but the adapter is not notified.
						WeixinInfo weixin = weixinService.getMemberInfo(
								empId, SecretMemberListActivity.this);
						weixin.setCheckBox(true);
						members.add(weixin);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 列表成员点击后启动个人工作圈
	 * @param position
	 */
	public void onMemberClick(int position) {
		// Opens the personal work circle for the member at position, passing its id as
		// personalNum; position must index the members list.
		Intent intent = new Intent(SecretMemberListActivity.this,
				PersonalWorkCircleActivity.class);
		WeixinInfo w = (WeixinInfo) members.get(position);
		intent.putExtra("personalNum", w.getId());
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secret_mem_list);
		initUi();
		initData();
	}
}
