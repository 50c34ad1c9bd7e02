/*
 * Lets the user pick one member of a chat to mention. On creation it gathers the chat's member
 * phone numbers, either from the stored chat list record or from the caller's intent, drops the
 * current user, and maps each number to its first contact record for the list. Typing in the
 * search box filters that list in place. A pick is returned to the caller as result code 11001 by
 * toGoIMdeTails, while the back key or top button closes without setting a result.
 */
package com.bramero.vwechat.ui.im;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.im.adapter.PersonSelectorAdpater;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatListInfo;

import java.util.ArrayList;
import java.util.List;

public class IMSelectorActivity extends BaseActivity{
	String currentUser = "";
	ACache mcache;
	private MessageManager imDao;
	private PersonSelectorAdpater adpater;
	private LinearLayout btn_edit;
	private ListView lv_list;
	private String listId;
	private ArrayList<String> senderPhoneList;
	EditText search_texts;
	/**
	 * Full, unfiltered set of resolved contacts; changeData filters from it and restores it when
	 * the query is cleared.
	 */
	List<WeixinInfo> personList = new ArrayList<WeixinInfo>();
	LinearLayout lineaSearch;
	TextView detail_title;
	@Override
	public void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);
		setContentView(R.layout.weixin_im_selector);
		mcache = ACache.get(this);
		listId              = getIntent().getStringExtra("taskId");
		imDao               = MessageManager.getInstance(this);
		currentUser         = getCurrentUser(currentUser);
		// Views must be bound before listeners are attached and before initData sets the adapter;
		// imDao and currentUser must already be set when initData reads the chat record.
		initView();
		initEvent();
		initData();
	}
	private void initData(){
		ChatListInfo info       = imDao.getListInfoByListId(listId, currentUser);
		senderPhoneList = new ArrayList<String>();
		String[] listphoneNos = null;
		// The record's reserve1 holds members as a semicolon-separated string; e.g. "138;;139"
		// with current user "139" yields only "138", because empty entries are skipped too.
		if (info!=null) {
			String senderPhoneStr   = info.getReserve1();
			 listphoneNos        = senderPhoneStr.split(";");
			
			for (String senderPhone : listphoneNos) {
				if(senderPhone!=null && !"".equals(senderPhone) && !senderPhone.equals(currentUser)){
					senderPhoneList.add(senderPhone);
				}
			}
		}else{
			// Without a stored record the numbers come from the taskPhone extra; this branch skips
			// only the current user, not empty entries.
			String phoneNos = getIntent().getStringExtra("taskPhone");
			listphoneNos        = phoneNos.split(";");
			for (String senderPhone : listphoneNos) {
				if(!senderPhone.equals(currentUser)){
					senderPhoneList.add(senderPhone);
				}
			}
		}
		// Numbers with no contact match are dropped and only the first match is kept, so the list
		// can be shorter than the member count.
		for (String nums : senderPhoneList) {
			List<WeixinInfo> weixinInfoList   = new WeixinService().getWeixinAdressByNum(nums,this);
			if(weixinInfoList.size()>0){
				personList.add(weixinInfoList.get(0));
			}
		}
		adpater = new PersonSelectorAdpater(personList, this);
		lv_list.setAdapter(adpater);
	}
	/**
	 * Matching is a case-sensitive substring test over phone, name and both spell fields; an empty
	 * query shows the whole list again.
	 */
	private void changeData(String temp){
		List<WeixinInfo> list1 = new ArrayList<WeixinInfo>();
		if(temp.length()>0){
			for (WeixinInfo list : personList) {
				if(list.getTelNum().contains(temp) || list.getMemberName().contains(temp) ||
						list.getSpell().contains(temp) || list.getFirstSpell().contains(temp)){
					list1.add(list);
				}
			}
			adpater.replaceItems(list1);
		}else{
			adpater.replaceItems(personList);
		}
		adpater.notifyDataSetChanged();
	}
	
	private void initEvent(){
		btn_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		search_texts.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				changeData(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	public void toGoIMdeTails(String at_name,String phoneNum){
		Intent intent = new Intent();
		intent.putExtra("at_name", at_name);
		intent.putExtra("at_phone", phoneNum);
		intent.putExtra("at_phoneT", "[@"+phoneNum+"]");
		this.setResult(11001,intent);
		finish();
	}
	private void initView(){
		btn_edit        = (LinearLayout)findViewById(R.id.btn_edit);
		lv_list         = (ListView)findViewById(R.id.lv_list);
		lineaSearch         = (LinearLayout)findViewById(R.id.lineaSearch);
		search_texts        = (EditText) findViewById(R.id.search_texts);
		lineaSearch.setVisibility(View.VISIBLE);
		detail_title    = (TextView)findViewById(R.id.detail_title);
		detail_title.setText("选择提醒的人");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled here; repeats fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
