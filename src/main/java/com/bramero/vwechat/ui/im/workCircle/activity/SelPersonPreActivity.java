/*
 * Edits the list of people for either who can see a post or whom to remind, and hands the final
 * list back to the caller. The list lives as strings in selectedNames, shaped name#tel#id##, and
 * refreshMembers rebuilds selectedMembers from them, one ticked record per entry. Tapping a row
 * toggles its tick, delete keeps only ticked people, and the add button opens the contact picker,
 * whose callback replaces selectedNames. The back button, the back key and a successful delete all
 * finish with selectedNames as the result.
 */
package com.bramero.vwechat.ui.im.workCircle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.TitleBar;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.contact.ContactCallback;
import com.bramero.vwechat.ui.contact.ContactItem;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.contact.ContactsItemProviderImpl;
import com.bramero.vwechat.ui.contact.bean.PickMode;
import com.bramero.vwechat.ui.im.workCircle.adapter.SelPersonPreListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 设置"谁可以看"或者"提醒谁看"页面的activity
 */
public class SelPersonPreActivity extends Activity {
	
	//////////////////////////////// 获取人员数据
	private ArrayList selectedNames;// 选定的人员, 格式: 名称#电话#id##
	/**
	 * Member records parallel to selectedNames, holding each person's tick state; this is the list
	 * the adapter shows.
	 */
	private List selectedMembers;
	
	/**
	 * Set from the "from" extra; only in remind mode does the picker limit the count and refuse
	 * the current user.
	 */
	private boolean remindMode = false;// 是否为提醒谁看
	
	//////////////////////////////// UI
	private ListView listView;
	
	private SelPersonPreListAdapter adapter;
	private WeixinService weixinService; 
	
	private LinearLayout addButton;
	private Button deleteButton;
	// 取消勾选的人员个数
	private TextView countText;
	private TextView titleText;
	private LinearLayout backButton;
	
	// 返回选中结果
	private void returnResult() {
		// Returns RESULT_OK with the current selectedNames under "sendNames", even when nothing
		// changed.
		Intent intent = new Intent(); 			
		intent.putStringArrayListExtra("sendNames", selectedNames);//sendNames
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * 删除取消勾选的人员
	 */
	private void deleteSelected() {
		// Keeps the ticked members, then keeps each name entry whose id field equals a kept member's
		// id.
		List newselectMembers = new ArrayList();
	    for(WeixinInfo w : (List<WeixinInfo>) selectedMembers) {
	    	if (w.getCheckBox() == true) {
	    		newselectMembers.add(w);
	    	}
	    }	    
		ArrayList newselectNames = new ArrayList();
		for(WeixinInfo w : (List<WeixinInfo>) newselectMembers) {
		 	for (String alluiidname : (ArrayList<String>) selectedNames) {
	    		if (alluiidname.split("#")[2].equals(w.getId())) {
	    			newselectNames.add(alluiidname);
	    		}
	    	}
		}
	    
		// 如果没有删除到
		int oldlen = selectedNames.size() - newselectNames.size();
		countText.setText("" + oldlen);
		if (oldlen == 0) return;
		selectedNames = newselectNames;
		
	    refreshMembers();
	    returnResult();
	}
	
	/**
	 * 查找视图并绑定
	 */
	private void findViews() {
		listView = (ListView) findViewById(R.id.lv_list);
		addButton = (LinearLayout) findViewById(R.id.ll_add);
		deleteButton = (Button) findViewById(R.id.btn_del);
		addButton = (LinearLayout) findViewById(R.id.ll_add);
		countText = (TextView) findViewById(R.id.tv_count);
		titleText = (TextView) findViewById(R.id.tv_title);
		backButton = (LinearLayout) findViewById(R.id.btn_back);
	}
	
	private void initFromIntent() {
		// 接收传递的数据，选中过的人员数据，以便修改动作
		int currentFrom = getIntent().getIntExtra("from", 0);
		
		// Lists and adapter are created before the early returns below, so later methods can rely
		// on them being non-null.
		selectedNames = new ArrayList();
		selectedMembers = new ArrayList();
		weixinService = new WeixinService();
		adapter = new SelPersonPreListAdapter(selectedMembers, SelPersonPreActivity.this);
		listView.setAdapter(adapter);
		// "from" 1 means who can see and 2 means remind whom. With 0 or no extra, nothing below
		// runs, so the lists stay empty.
		if (currentFrom == 0) return;
		if(currentFrom == 1) { // 谁可以看
			titleText.setText(R.string.who_can_see);
			remindMode = false;
		} else if(currentFrom == 2) {// 提醒谁看
			titleText.setText(R.string.remind_who_to_see);
			remindMode = true;
		}   		
		
		// With no list in the intent, the lists stay empty.
		ArrayList sentNames = getIntent().getStringArrayListExtra("sendName");
		if (sentNames == null) return;
		selectedNames = sentNames;
		refreshMembers(); // 刷新已选人员列表
	}		
	
	private void initUi() {
		new TitleBar().init(this);
		findViews();
		bindListeners();
	}

	private void refreshMembers() {
		selectedMembers.clear();
		for (String snames : (ArrayList<String>) selectedNames) {
			// 名称#电话#id##
			String[] seperatesnames = snames.split("#");
			// Splitting name#tel#id## drops the trailing empty fields, giving [name, tel, id], so
			// index 2 is the member id.
			String empId =  seperatesnames[2];
			WeixinInfo item = weixinService.getMemberInfo(empId, SelPersonPreActivity.this);
			item.setCheckBox(true);
			selectedMembers.add(item);
		}
		// Every rebuilt record starts ticked, so the unticked count shown resets to 0.
		countText.setText("" + 0);
		adapter.notifyDataSetChanged();
	}
	
	private void toggleMember(int position) {
		WeixinInfo item = (WeixinInfo) selectedMembers.get(position);
		((WeixinInfo) selectedMembers.get(position)).setCheckBox(item.getCheckBox() == true ? false :true);
		adapter.notifyDataSetChanged();
		// Recounts the unticked members after the flip, e.g. unticking one of three shows 1.
		int count = 0;
		for (WeixinInfo w : (List<WeixinInfo>) selectedMembers) {
			if (w.getCheckBox() == false) {
				count ++;
			}
		}
		countText.setText(count + "");	
	}
	
	private void bindListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				toggleMember(position);
			}
		});
		
		// 添加访问数据
		addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				// 选人界面
				ArrayList selectedUIDs = new ArrayList();
				for (WeixinInfo w : (List<WeixinInfo>) selectedMembers) {
					selectedUIDs.add(w.getId());
				}
				new ContactsBuilder()
            	.addFlag(2)
				.addFlag(16)
				.addFlag(32)
				.setTag("search_history_work")
				.putExtra("mLimit", 10)
				.addFlag(4096)
				.putExtra("needGroup", true)
				.setKeyword(LoginUtil.getCorpID())
				.setSelectedMembers(selectedUIDs)
				.setCallback(new CreatePickMemberCallback())
				.setItemProvider(new ContactsItemProviderImpl(){
					@Override
					public ContactItem createItem(WeixinInfo wItem, PickMode mode) {
						// The current user's own entry gets setDisNeedSelf(true).
						ContactItem item = new ContactItem(wItem, mode);				
						if(wItem.getId().equals(LoginUtil.getMemberID())) {
							item.setDisNeedSelf(true);
						}				
						return item;
					}
				}).start(SelPersonPreActivity.this);
			}	
		});
		
		deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteSelected();
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnResult();
			}
		});
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sel_person_pre);
        initUi();
        initFromIntent();
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key returns false; only back triggers returnResult, which finishes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnResult();
		}
		return false;
	}
	
	private class CreatePickMemberCallback extends ContactCallback.ContactCallbackImpl {
		@Override
		public boolean isEnabled() {
			return true;
		}

		/**
		 * 是否可以加入选人列表
		 * 检查是否选人过多
		 */
		@Override
		public boolean acceptInList(WeixinInfo item, List selectedMembers) {
			// In remind mode, a list already holding more than 9 people refuses another with a
			// toast, so at most 10 can be picked; the current user is also refused. Who-can-see
			// mode accepts everyone.
			if(remindMode) {
				if (selectedMembers != null && selectedMembers.size() > 9) {
					Toast.makeText(SelPersonPreActivity.this, SelPersonPreActivity.this.getString(R.string.max_remind_10_people), Toast.LENGTH_SHORT).show();
					return false;
				} else if (item.getId().equals(LoginUtil.getMemberID(null))) {
					return false;
				}
				return true;
			} else {				
				return true;
			}
		}
		
		/**
		 * 对决定选择的人员的处理函数
		 */
		@Override
		public boolean waitAndCountDown(List chosenMembers, CountDownLatch countDownLatch) {
			// An empty or null pick leaves the previous selection untouched. Otherwise
			// selectedNames is replaced, with exact duplicate strings skipped, and refreshMembers
			// is posted to the UI thread.
			if(chosenMembers != null && chosenMembers.size() > 0) {
				selectedNames.clear();
				for (WeixinInfo c : (List<WeixinInfo>) chosenMembers) {
					String alluiidname = c.getMemberName() + "#" + c.getTelNum() + "#" + c.getId() + "##";
					if (!selectedNames.contains(alluiidname)) {
						selectedNames.add(alluiidname);
					}
				}
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshMembers(); // 刷新已选人员列表
					}
				});
			}
			// The latch is counted down on every path, so whoever waits on it is released even
			// when nothing was chosen.
			countDownLatch.countDown();
			return true;
		}
		
	}
	
}
