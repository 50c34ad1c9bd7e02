/*
 * Shows one organization's members in an expandable list, with one group per entry that
 * MenberService returns for the selected organization. loadData builds a fresh adapter for the
 * organization at index enter, filtered by the search text, and resets the expansion state. The
 * expand, collapse and scroll listeners share isExpanding, the_group_expand_position and
 * position_child_count. Together they keep at most one group open and pin a header naming that
 * group while its member rows are at the top. A broadcast receiver changes enter and reloads.
 * Other UI actions send broadcasts instead.
 */
package com.bramero.vwechat.ui.address;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.address.adpater.exObjAdapter;
import com.bramero.vwechat.ui.address.model.Enter;
import com.bramero.vwechat.ui.address.model.dataobj;
import com.bramero.vwechat.ui.address.service.EnterService;
import com.bramero.vwechat.ui.address.service.MenberService;

import java.util.List;

/**
 * 部门
 */
public class EnterpriseActivity extends Activity {

	/**
	 * Registered in onCreate and unregistered in onDestroy; it switches the displayed
	 * organization.
	 */
	private Broad broad;
	private IntentFilter disFilter;//广播用到的
	/**
	 * Groups behind the current adapter, indexed by group position in the listeners, so it is
	 * replaced together with the adapter.
	 */
	private List<dataobj> testDataList = null;
	
	private TextView tv = null;
	/**
	 * Floating header over the list; tv holds its text, and it is visible only while the top row
	 * belongs to the expanded group.
	 */
	private LinearLayout llayout=null;
	ExpandableListView elv = null;
	MenberService menberService=new MenberService();
	private 	TextView enter_name;
	private LinearLayout linear_enter;
	List<Enter> enters;
	/**
	 * Index into enters of the organization shown; 0 until a broadcast sets another.
	 */
	int enter=0;
	private EditText search_text;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		broad=new Broad();
		disFilter= new IntentFilter("com.bramero.voipapp20");
		this.registerReceiver(broad, disFilter);
		setContentView(R.layout.address_enterprise_list);
		// initView must come first because the later steps use its views; initEvent also reads
		// enters, which initData fills.
		initView();
		initialize();
		initData();
		initEvent();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broad);
	}
	protected void initialize() {
	}

	public void initView() {

		elv = (ExpandableListView)findViewById(R.id.enter_list);
		tv = (TextView) findViewById(R.id.lvHeader);
		llayout = (LinearLayout) findViewById(R.id.linelayout);
		elv.setOnScrollListener(new ExOnScrollListener());
		linear_enter=(LinearLayout)findViewById(R.id.linear_enter);
		enter_name=(TextView) findViewById(R.id.enter_name);
		search_text=(EditText)findViewById(R.id.search_text);
		
	}

	public void initData() {
		
		loadData(null);
	}

	public void loadData(String temp){
		// A new adapter starts with every group collapsed, so the scroll listener must stop
		// tracking the old group.
		isExpanding = false;// 当有搜索的时候，需要把状态改成不展开状态
		the_group_expand_position=-1;
		position_child_count=0;
		EnterService enterService=new EnterService();
		 enters=enterService.getEnter(this);
		// With no organizations, the list and name label keep whatever they showed before.
		if (enters.size()>0) {
			enter_name.setText(enters.get(enter).getOrgName());
		// temp is null on first load and the search text afterwards, passed through as the member
		// filter.
		testDataList = menberService.getDataobj(this, enters.get(enter).getOrgNum(),temp);
		exObjAdapter exAdapter = new exObjAdapter(getApplicationContext(), testDataList);
		elv.setGroupIndicator(null);
		elv.setAdapter(exAdapter);
		}
		
	}
	public void initEvent() {
		elv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				
				// Collapsing the previous group fires the collapse listener for it, so only one
				// group stays open.
				if(the_group_expand_position>-1){
					elv.collapseGroup(the_group_expand_position);
					
				}
				Log.i("jgx", "onGroupExpand:"+groupPosition+"ss"+the_group_expand_position);
				
				the_group_expand_position=groupPosition;
				// The child count bounds the rows that the scroll listener treats as belonging to
				// this group.
				position_child_count=testDataList.get(groupPosition).getMenberCount();
				isExpanding = true;
				// If the header is already showing, relabel it for the newly opened group.
				if(llayout.getVisibility()==View.VISIBLE){
					
					tv.setText(testDataList.get(the_group_expand_position).getContext());
				}
				
			}
		});
		
		elv.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			
			@Override
			public void onGroupCollapse(int groupPosition) {
				Log.i("jgx", "onGroupCollapse:"+groupPosition);
				int vpId=elv.getFirstVisiblePosition();
				// The collapsed group lies below the top visible row, so none of its rows are
				// under the header.
				if(vpId<groupPosition){
					Log.i("jgx", "onGroupCollapse visible=GONE1:"+vpId);
					
					llayout.setVisibility(View.GONE);
							
				}
				// Only collapsing the tracked group clears the state; collapsing any other leaves
				// it.
				if(groupPosition==the_group_expand_position){
					isExpanding = false;
					the_group_expand_position = -1;
					Log.i("jgx", "onGroupCollapse visible=GONE2:"+vpId);
					
					llayout.setVisibility(View.GONE);
				
							
				}
			}
		});
		
		llayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				llayout.setVisibility(View.GONE);
				// The collapse fires the collapse listener, which clears the tracking state.
				elv.collapseGroup(the_group_expand_position);
				
			}
		});
		// The picker is offered only with more than one organization; with one, tapping the name
		// does nothing.
		if (enters.size()>1) {
			linear_enter.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					StringBuffer sb=new StringBuffer();
					for (int i = 0; enters.size()>i; i++) {
						sb.append(enters.get(i).getOrgName()+";");
					}
					// Joins names with ';', drops the trailing separator and splits, e.g. A and B
					// give "A;B;", then "A;B", then [A, B].
					String[] svs=sb.substring(0, sb.length()-1).toString().split(";");
					Intent intent=new Intent("com.bramero.voipapp9");
					intent.putExtra("type", 10);
					intent.putExtra("temp", svs); //压入数据
					sendBroadcast(intent);
				}
			});
		}
		search_text.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every keystroke rebuilds the adapter with the current text, collapsing any open
				// group.
				loadData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	private class ExOnScrollListener implements AbsListView.OnScrollListener
	{
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
			if(isExpanding)
			{
				// With one group open, the groups above it are collapsed, so its flat position
				// equals its group index and its members follow it; e.g. group 2 with 3 members
				// pins the header when the first visible row is 3, 4 or 5.
				if(firstVisibleItem>the_group_expand_position&&firstVisibleItem<=(the_group_expand_position+position_child_count) )
				{
					llayout.setVisibility(View.VISIBLE);
					llayout.requestLayout();
					tv.setText(testDataList.get(the_group_expand_position).getContext());
				}
				else
				{
					llayout.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			switch(scrollState)
			{
			case 0:
				 Log.i("jgx", "SCROLL_STATE_IDLE");
	                break;
	            case 1:
	                Log.i("jgx", "SCROLL_STATE_TOUCH_SCROLL");
	                break;
	            case 2:
	                Log.i("jgx", "SCROLL_STATE_FLING");
	                break;
			}
		}
	}
	
	
	/**
	 * Shared by the listeners; a position of -1 means no group is open.
	 */
	private boolean isExpanding = false;
	private int the_group_expand_position=-1;
	private int position_child_count=0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Only the initial press broadcasts; held-key repeats go to default handling, and the
		// press is consumed so the activity is not finished here.
		if( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 ) {
			Intent intent=new Intent("com.bramero.voipapp9");
			sendBroadcast(intent);
			return true;
			}
		else{
			return super.onKeyDown(keyCode, event );
			
		}
		}
	public class Broad extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// type carries the index into enters, 0 when absent.
			int i = intent.getIntExtra("type", 0);
			enter=i;
			// Clearing the box fires the watcher, which reloads with an empty filter;
			// loadData(null) then reloads unfiltered.
			search_text.setText("");
			loadData(null);
		}
		
	}
}
