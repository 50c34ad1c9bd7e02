/*
 * Shows an expandable list of an organisation's members for picking people. The organisations and
 * their member groups come from EnterService and MenberService, and the current organisation and
 * search text decide which groups are shown. At most one group is open at a time. While it is
 * open, a header pinned above the list repeats its text whenever its children fill the top of the
 * list. A broadcast receiver keeps the running set of selected names and marks each one in the
 * adapter's map. The back key is passed on to a parent screen by broadcast.
 */
package com.bramero.vwechat.ui.address.selector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Toast;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.address.model.Enter;
import com.bramero.vwechat.ui.address.model.dataobj;
import com.bramero.vwechat.ui.address.selector.adapter.EnterpriseSelectorAdapter;
import com.bramero.vwechat.ui.address.service.EnterService;
import com.bramero.vwechat.ui.address.service.MenberService;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields are filled in order by initView, initData and then initEvent. initEvent reads enters, so
 * it must run after initData.
 */
public class EnterpriseSelectorActivity extends Activity {

	/**
	 * Member groups currently bound to the adapter; null until initData finds at least one
	 * organisation.
	 */
	private List<dataobj> testDataList = null;
	private TextView tv = null;
	/**
	 * Pinned group header that sits over the list; tv inside it shows the open group's text.
	 */
	private LinearLayout llayout = null;
	ExpandableListView elv = null;
	EnterpriseSelectorAdapter exAdapter;
	private EditText search_text;
	MenberService menberService = new MenberService();
	private TextView enter_name;
	private LinearLayout linear_enter;
	/**
	 * Index into enters of the organisation being shown; 0 until one is picked in the dialog.
	 */
	int enter = 0;
	private Broad broad;
	private IntentFilter disFilter;
	List<Enter> enters;
	/**
	 * Count of selected names, kept in step with sendNames by the receiver.
	 */
	public int nums = 0;
	public List<String> sendNames = new ArrayList<String>();
	private boolean isExpanding = false;
	/**
	 * Group index of the one open group, or -1 when none is open.
	 */
	private int the_group_expand_position = -1;
	private int type;
	/**
	 * Member count of the open group, used by the scroll listener to bound the header range.
	 */
	private int position_child_count = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_enterprise_list);

		broad = new Broad();
		// Selection updates arrive as broadcasts with this action. They are handled by Broad and
		// unregistered in onDestroy.
		disFilter = new IntentFilter("com.bramero.voipapp13");
		registerReceiver(broad, disFilter);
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
		elv = (ExpandableListView) findViewById(R.id.enter_list);
		tv = (TextView) findViewById(R.id.lvHeader);
		llayout = (LinearLayout) findViewById(R.id.linelayout);
		elv.setOnScrollListener(new ExOnScrollListener());
		linear_enter = (LinearLayout) this.findViewById(R.id.linear_enter);
		enter_name = (TextView) this.findViewById(R.id.enter_name);
          search_text=(EditText) this.findViewById(R.id.search_text);
        

	}

	/**
	 * Only here is the adapter created, so loadData has an adapter only if this found at least one
	 * organisation. The first list always uses organisation 0 with an empty filter.
	 */
	public void initData() {
		EnterService enterService = new EnterService();
		enters = enterService.getEnter(this);
		if (enters.size() > 0) {
			enter_name.setText(enters.get(enter).getOrgName());
			testDataList = menberService.getDataobj(this, enters.get(0)
					.getOrgNum(), "");
			exAdapter = new EnterpriseSelectorAdapter(this, testDataList);
			elv.setGroupIndicator(null);
			elv.setAdapter(exAdapter);
		}
	}

	/**
	 * Re-reads the organisations on every call, then refills the existing adapter with the chosen
	 * organisation's groups filtered by str. It is called on each keystroke and after an
	 * organisation is picked.
	 */
	public void loadData( String str) {
		EnterService  enterService=new EnterService();
		enters = enterService.getEnter(this);
		if (enters.size() > 0) {
			enter_name.setText(enters.get(enter).getOrgName());
			testDataList = menberService.getDataobj(this,
					enters.get(enter).getOrgNum(),str);
			exAdapter.setGroupObjs(testDataList);
			exAdapter.notifyDataSetChanged();
		}
	}


	/**
	 * 事件监听
	 */
	public void initEvent() {
		elv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				if (the_group_expand_position > -1) {
					// Collapsing the old group fires the collapse listener, which resets
					// the_group_expand_position to -1. The new position must be assigned after
					// that call, or it would be wiped.
					elv.collapseGroup(the_group_expand_position);
				}
				Log.i("jgx", "onGroupExpand:" + groupPosition);
				the_group_expand_position = groupPosition;
				position_child_count = testDataList.get(groupPosition)
						.getMenberCount();
				isExpanding = true;

				if (llayout.getVisibility() == View.VISIBLE) {
					tv.setText(testDataList.get(the_group_expand_position)
							.getContext());
				}
			}
		});

		elv.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
				Log.i("jgx", "onGroupCollapse:" + groupPosition);
				// If the list is scrolled so that the collapsed group's row is no longer at the
				// top, the pinned header no longer belongs to anything visible, so it is hidden.
				int vpId = elv.getFirstVisiblePosition();
				if (vpId < groupPosition) {
					Log.i("jgx", "onGroupCollapse visible=GONE:" + vpId);
					llayout.setVisibility(View.GONE);
				}

				if (groupPosition == the_group_expand_position) {
					isExpanding = false;
					the_group_expand_position = -1;
					Log.i("jgx", "onGroupCollapse visible=GONE2:" + vpId);
					llayout.setVisibility(View.GONE);
				}

			}
		});

		llayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				llayout.setVisibility(View.GONE);
				// Tapping the pinned header acts as a tap on the open group's row: it closes the
				// group and hides the header.
				elv.collapseGroup(the_group_expand_position);
			}
		});
		
		
		

		// The picker is wired only when there are two or more organisations. With one, tapping the
		// name does nothing.
		if (enters.size() > 1) {
			linear_enter.setOnClickListener(new View.OnClickListener() {

            

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new MyAlertDialog.Builder(
							EnterpriseSelectorActivity.this.getParent());
					builder.setTitle("选择企业");
					StringBuffer sb = new StringBuffer();
					for (int i = 0; enters.size() > i; i++) {
						sb.append(enters.get(i).getOrgName() + ";");
					}
					// Drops the trailing ';' before splitting. For example, names A and B give
					// "A;B;", then "A;B", then {A, B}, so dialog index 1 maps to enters index 1.
					String result = sb.substring(0, sb.length() - 1).toString();
					String[] svs = result.split(";");
					builder.setItems(svs,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									enter = which;
									// Clearing the text fires onTextChanged and so a loadData("")
									// on its own. The loadData(null) call below reloads again for
									// the new organisation.
									search_text.setText("");
									loadData(null);
								}
							});
					AlertDialog alert = builder.create();
					alert.setCanceledOnTouchOutside(true);
					alert.setCancelable(true);
					alert.show();

				}
			});
		}
		
		
		
		search_text.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			    
			    	// Every change reloads the groups from the service with the whole current text
			    	// as the filter.
			    	loadData( s.toString());
			    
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

	/**
	 * 滚动事件
	 * */
	private class ExOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			Log.i("jgx", "onScroll visible=GONE:" + firstVisibleItem);
			// Only one group can be open, and every group above it is collapsed, so its flat
			// position equals its group index. Its children then occupy flat positions
			// the_group_expand_position+1 through the_group_expand_position+position_child_count.
			// For example, with group 2 open and 3 members, first items 3 to 5 show the header,
			// while 2 or 6 hide it.
			if (isExpanding) {
				if (firstVisibleItem > the_group_expand_position
						&& firstVisibleItem <= the_group_expand_position
								+ position_child_count) {
					Log.i("jgx", "onScroll visible=VISIBLE:" + firstVisibleItem);
					llayout.setVisibility(View.VISIBLE);
					llayout.requestLayout();
					tv.setText(testDataList.get(the_group_expand_position)
							.getContext());
				} else {
					Log.i("jgx", "onScroll visible=GONE:" + firstVisibleItem);
					llayout.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				Log.i("jgx", "SCROLL_STATE_FLING");
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				Log.i("jgx", "SCROLL_STATE_IDLE");
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				Log.i("jgx", "SCROLL_STATE_TOUCH_SCROLL");
				break;
			}
		}

	}

	// ********退出键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled, and auto-repeats fall through. The press is
		// consumed, so this activity does not finish itself; a close broadcast is sent instead.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// 广播关闭界面
			Intent intent = new Intent("com.bramero.voipapp10");
			intent.putExtra("type", 0);
			sendBroadcast(intent);
		
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	public class Broad extends BroadcastReceiver {

		@Override
		public void onReceive(Context ctx, Intent intent) {
			// Type 0 adds a name, 1 removes one, 2 only shows the limit message, and 4 replaces
			// the whole list with the "sendName" extra. A missing type counts as 0.
			int type = intent.getIntExtra("type", 0);
			String name = intent.getStringExtra("name");
			if (type == 0) {
				nums++;
				sendNames.add(name);

			} else if (type == 1) {
				nums--;
				sendNames.remove(name);
			} else if (type == 2) {
				Toast.makeText(EnterpriseSelectorActivity.this, "最多只能选择5个成员",
						1500).show();
			} else if (type == 4) {
				sendNames = intent.getStringArrayListExtra("sendName");
				nums = sendNames.size();
				if (exAdapter != null)
					exAdapter.notifyDataSetChanged();
			}
			// After any type, every name still in sendNames is marked "1" in the adapter map, and
			// the list is redrawn.
			if (exAdapter != null) {
				for (String sendName : sendNames) {
					exAdapter.map.put(sendName, "1");
				}
				exAdapter.notifyDataSetChanged();
			}

		}

	}

}
