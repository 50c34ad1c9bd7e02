/*
 * Hosts three task lists (sent, received and ended) as child activities started through the
 * LocalActivityManager, and shows their decor views as the pages of a ViewPager under a row of
 * tabs. selectTab keeps the tab colours, underlines, the received-tab arrow, currentPage and the
 * pager position in step. It runs on tab clicks, on page swipes, and once at creation with the
 * "position" extra. Tapping the received tab while it is already current opens a popup filter list
 * instead; the chosen row is stored and passed to the received-task child so it reloads. On pause
 * the screen writes a cache flag and sends local broadcasts so other screens can refresh reminder
 * badges.
 */
package com.bramero.vwechat.ui.im.work;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivityGroup;
import com.bramero.vwechat.ui.im.adapter.PopListAdapter;
import com.bramero.vwechat.adapter.ViewPagerAdapter;
import com.bramero.vwechat.util.PhoneRightsUtils;
import com.bramero.vwechat.work.beach.model.WorkRemindModel;

import java.util.ArrayList;
import java.util.List;

public class TaskMainActivity extends BaseActivityGroup implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ViewPager viewPager;
	private LocalActivityManager localActivityManager;
	/**
	 * tabTags and tabLines are filled in parallel (0 sent, 1 received, 2 ended), and these indexes
	 * must match the page order built in initPages, because selectTab uses one index for the tab
	 * and the page.
	 */
	List<TextView> tabTags = new ArrayList<>();
	List<TextView> tabLines = new ArrayList<>();
	private ViewPagerAdapter pagerAdapter;
	List<View> pageViews = new ArrayList<>();
	/**
	 * Holds the last position given to selectTab; the received tab's click handler reads it to
	 * choose between opening the popup and switching page.
	 */
	private int currentPage = 0;
	private int initialPosition = 0;
	private PopupWindow popupWindow;
	private View popView;
	private ListView popListView;
	private PopListAdapter popAdapter;
	
	private ImageView receiveArrow;
	public TextView receiveTab;
	
	/**
	 * Rows of the filter popup; the clicked row index becomes selectedFilter and is passed to
	 * reloadWithTab, so the order of this array sets the filter numbers.
	 */
	public int[] taskTitles = {
			R.string.task_default,
			R.string.task_unread, 
			R.string.task_read, 
			R.string.task_done };

	ACache cache;

	private int selectedFilter = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_main);
		localActivityManager = getLocalActivityManager();
		// Must run before initPages starts the child activities, so the local manager is created
		// with this group's saved state.
		localActivityManager.dispatchCreate(savedInstanceState);

		cache = ACache.get(this);

		Intent intent = getIntent();
		// With no "position" extra, the screen opens on index 1, the received-tasks page.
		initialPosition = intent.getIntExtra("position", 1);

		// initTabs must come first because initPages ends with selectTab, which needs viewPager,
		// the tab lists and receiveArrow set up here.
		initTabs();
		initPages();
		
		PhoneRightsUtils.checkRights(this);
	}

	private void initTabs() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);

		TextView tvTag = (TextView) findViewById(R.id.my_send_tv_tag);
		TextView tvLine = (TextView) findViewById(R.id.my_send_tv_line);
		tvTag.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectTab(0);
			}
		});
		tabTags.add(tvTag);
		tabLines.add(tvLine);

		receiveTab = (TextView) findViewById(R.id.my_recive_tv_tag);
		tvLine = (TextView) findViewById(R.id.my_recive_tv_line);
		receiveArrow = (ImageView) findViewById(R.id.my_recive_arrow_iv);
		receiveTab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//如果当前页是收到的任务页，就弹出pop
				if (1 == currentPage) {
					showFilterPopup();
				}
				//否则直接选页
				else {
					selectTab(1);
				}
			}
		});
		tabTags.add(receiveTab);
		tabLines.add(tvLine);

		tvTag = (TextView)findViewById(R.id.end_tv_tag);
		tvLine = (TextView)findViewById(R.id.end_tv_line);
		tabTags.add(tvTag);
		tabLines.add(tvLine);
		tvTag.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectTab(2);
			}
		});

	}

	private void showFilterPopup(){
		// The popup and its list are built once and then reused; both take one third of the screen
		// width, so a 1080-pixel-wide screen gives a 360-pixel popup.
		if(popupWindow == null){
			
			popView = VWeChatApplication.getInstance().inflater.inflate(R.layout.list_popup,null);
			popListView = (ListView) popView.findViewById(R.id.popListView);
			
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(width/3,RelativeLayout.LayoutParams.WRAP_CONTENT);
			popListView.setLayoutParams(rl);
			
			popupWindow = new PopupWindow(receiveTab,width/3,android.view.WindowManager.LayoutParams.WRAP_CONTENT);
			popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.task_pop_bg));
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setContentView(popView);
		}
		if(popAdapter == null){
			popAdapter = new PopListAdapter(this,taskTitles);
			popListView.setAdapter(popAdapter);
		}
		// Reapplied on every opening so the highlighted row matches the filter picked last time.
		popAdapter.setSelectIndex(selectedFilter);
		popAdapter.notifyDataSetChanged();
	
		popListView.setOnItemClickListener(this);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
			}
		});
		// Guard keeps a second tap from showing the popup again while it is open.
		if(!popupWindow.isShowing()){
			popupWindow.showAsDropDown(receiveTab,0,0);
		}
	}
	
	private void initPages() {
		findViewById(R.id.a_topbar_right_btn).setOnClickListener(this);
		((TextView)findViewById(R.id.ll_upadte_tv)).setText("新建");
		((TextView)findViewById(R.id.a_topbar_title_text)).setText("任务下发");
		findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);

		Intent intent = new Intent(this, MySendTaskActivity.class);
		// Each child is registered under a fixed id; onItemClick later looks up
		// "MyReciveTaskActivity" by this exact id.
		View v = localActivityManager.startActivity("MySendTaskActivity",
				intent).getDecorView();

		pageViews.add(v);

		intent = new Intent(this, MyReciveTaskActivity.class);
		v = localActivityManager.startActivity("MyReciveTaskActivity", intent)
				.getDecorView();
		pageViews.add(v);

		intent = new Intent(this, MyEndTaskActivity.class);
		v = localActivityManager.startActivity("MyEndTaskActivity", intent)
				.getDecorView();
		pageViews.add(v);

		viewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// Swipes go through selectTab too, so the highlight and currentPage follow
						// the visible page.
						selectTab(position);
					}
				});

		pagerAdapter = new ViewPagerAdapter((ArrayList<View>) pageViews);
		viewPager.setAdapter(pagerAdapter);

		selectTab(initialPosition);
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabTags.size(); i++) {
			if (i == position) {
				tabTags.get(position).setTextColor(getResources().getColor(R.color.green));
				tabLines.get(position).setVisibility(View.VISIBLE);
			} else {
				tabTags.get(i).setTextColor(getResources().getColor(R.color.black));
				tabLines.get(i).setVisibility(View.INVISIBLE);
			}
		}
		// The arrow appears only on the received tab, where a second tap opens the filter popup.
		if (1 == position) {
			receiveArrow.setVisibility(View.VISIBLE);
		}
		else {
			receiveArrow.setVisibility(View.GONE);
		}
		currentPage = position;
		viewPager.setCurrentItem(position);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 100 with RESULT_OK rebuilds the pages; any other result is ignored
		// here.
		if (100 == requestCode && Activity.RESULT_OK == resultCode) {
			initPages();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.a_topbar_left_btn:
			finish();
			break;
		case R.id.a_topbar_right_btn:
			intent.setClass(this, NewCreateTaskActivity.class);
			// Opens the task creation screen with request code 1.
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onPause() {
		// Stores "false" under the "start" key before the normal pause handling.
		cache.put("start", "false");
		super.onPause();
		// Clears reminders of type "3", then broadcasts so listeners refresh; the second broadcast
		// carries type 21 and the current red-dot state.
		WorkRemindModel.clearRemindRead("3");
		Intent intent = new Intent("com.bramero.vwechat.workCircleWarn");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		
		intent = new Intent("com.bramero.vwechat.V1");
		intent.putExtra("type", 21);
		intent.putExtra("isHasNew", WorkRemindModel.hasRedDot());
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		popAdapter.setSelectIndex(position);
		popAdapter.notifyDataSetChanged();
		if(popupWindow!=null){
			popupWindow.dismiss();
		}
			
		// Remembered so the next popup opening highlights this row.
		selectedFilter = position;
		//重新加载收到的任务
		MyReciveTaskActivity activity = (MyReciveTaskActivity) localActivityManager.getActivity("MyReciveTaskActivity");
		activity.reloadWithTab(position);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	// The popup is dismissed if it exists, and the key event still goes on to the
	    	// superclass either way.
	    	if(popupWindow!=null){
				popupWindow.dismiss();
			}
	    }
	    return super.onKeyDown(keyCode, event);  
	} 
}
