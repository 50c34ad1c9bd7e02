/*
 * Shows two meeting lists, attended and not attended, as pages of a ViewPager, with two tab labels
 * above them. Each page is the window of a child activity run by the LocalActivityManager.
 * onCreate binds the tabs and measures the screen in initData, then initView starts both child
 * activities and fills the pager. setTagId is the one place that keeps tab colours, underlines,
 * arrow icons, pos and the pager page in step. Tapping the tab that is already selected opens a
 * popup of status filters from tabList; the chosen index goes to that page's activity through
 * setStatus.
 */
package com.bramero.vwechat.ui.meeting;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.BaseActivityGroup;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.im.adapter.PopListAdapter;
import com.bramero.vwechat.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议主界面
 *
 */
public class MeetingMainActivity extends BaseActivityGroup implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Holds the two child activities under the keys "MeetingAttendListActivity" and
     * "MeetingNonattendListActivity"; initView, onItemClick and onResume look them up by these
     * exact strings, so the keys must stay the same in all three.
     */
    private LocalActivityManager localActivityManager;
    ACache mCache;

    private ViewPagerAdapter myViewPagerAdapter;

    private int mFlag;

    private ViewPager myViewPager;

    /**
     * Parallel lists: index i in mMeetingTags and mMeetingTagLines is the same tab and pager page
     * i; initData adds both in matching order.
     */
    List<TextView> mMeetingTags = new ArrayList<TextView>();
    List<TextView> mMeetingTagLines = new ArrayList<TextView>();
    public TextView tag1, tag2;

    List<View> views = new ArrayList<View>();

    /**
     * Screen width in pixels, set in initData; for 1080 px the popup is W / 3 = 360 px wide and is
     * shifted W / 12 = 90 px right of its tab.
     */
    int W = 1;
    private PopListAdapter popListAdapter;
    private PopupWindow arrowPopupWindow;
    private View arrowView;
    private ListView popListView;
    /**
     * Selected tab index, written only by setTagId; it picks whether a tab tap opens the popup and
     * which child activity gets the filter.
     */
    private int pos = 0;
    private ImageView attendIV;
    private ImageView nonAttendIV;

    /**
     * 初始显示的选项卡
     */
    private int position = 0;
    /**
     * 选项卡弹框的数据
     */
    public int[] tabList = {R.string.meeting_default, R.string.meeting_now, R.string.meeting_unstart, R.string.meeting_over};
    /**
     * 弹框中选中的项
     */
    private int tabIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_main);
        localActivityManager = getLocalActivityManager();
        // The manager must receive the create call before initView can start child activities
        // through it.
        localActivityManager.dispatchCreate(savedInstanceState);
        mCache = ACache.get(this);
        // With no extra, the first tab (0) is shown.
        position = getIntent().getIntExtra("position", 0);
        // Must run before initView, which uses myViewPager and the tab lists bound here.
        initData();
        initView();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        // 初始化topbar
        View mNewBt = findViewById(R.id.a_topbar_right_btn);
        mNewBt.setOnClickListener(this);
        TextView mUpdateTv = (TextView) findViewById(R.id.ll_upadte_tv);
        mUpdateTv.setText("新建");

        TextView mTitleTv = (TextView) findViewById(R.id.a_topbar_title_text);
        mTitleTv.setText("会议");
        findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);

        Intent intent1 = new Intent(this, MeetingAttendListActivity.class);
        // startActivity returns the child's Window; its decor view becomes pager page 0, and the
        // next child becomes page 1.
        View view1 = localActivityManager.startActivity("MeetingAttendListActivity", intent1).getDecorView();
        views.add(view1);

        Intent intent2 = new Intent(this, MeetingNonattendListActivity.class);
        View view2 = localActivityManager.startActivity("MeetingNonattendListActivity", intent2).getDecorView();
        views.add(view2);

        // Swiping goes through setTagId, so the tabs follow the pager as well as the reverse.
        myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTagId(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The cast holds because views was created as an ArrayList.
        myViewPagerAdapter = new ViewPagerAdapter((ArrayList<View>) views);
        myViewPager.setAdapter(myViewPagerAdapter);
        // Applies the starting tab from the "position" extra.
        setTagId(position);

    }

    private void initData() {
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        W = mDisplayMetrics.widthPixels;
        mFlag = getIntent().getIntExtra("taskOpen", 0);
        
        myViewPager = (ViewPager) findViewById(R.id.viewpager);
        tag1 = (TextView) findViewById(R.id.my_attend_tv_tag);
        TextView line1 = (TextView) findViewById(R.id.my_attend_tv_line);
        attendIV = (ImageView) findViewById(R.id.my_attend_arrow_iv);
        tag1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A second tap on the selected tab opens the filter popup; a tap on the other tab
                // only switches to it.
                if (pos == 0) {
                    initPopupWindow();
                } else {
                    setTagId(0);
                }
            }
        });
        mMeetingTags.add(tag1);
        mMeetingTagLines.add(line1);
        tag2 = (TextView) findViewById(R.id.my_nonattend_tv_tag);
        TextView line2 = (TextView) findViewById(R.id.my_nonattends_tv_line);
        nonAttendIV = (ImageView) findViewById(R.id.my_nonattend_arrow_iv);
        tag2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (1 == pos) {
                    initPopupWindow();
                } else {
                    setTagId(1);
                }
            }
        });
        mMeetingTags.add(tag2);
        mMeetingTagLines.add(line2);
    }

    /**
     * Example: id 1 colours tag2 green and shows line2, turns tag1 black and hides line1, shows
     * nonAttendIV, hides attendIV, sets pos to 1 and moves the pager to page 1.
     */
    private void setTagId(int id) {
        for (int i = 0; i < mMeetingTags.size(); i++) {
            if (i == id) {
                mMeetingTags.get(id).setTextColor(getResources().getColor(R.color.green));
                mMeetingTagLines.get(id).setVisibility(View.VISIBLE);
            } else {
                mMeetingTags.get(i).setTextColor(getResources().getColor(R.color.black));
                mMeetingTagLines.get(i).setVisibility(View.INVISIBLE);
            }
        }
        // Only the arrow beside the selected tab is visible; any id other than 1 shows the attend
        // arrow.
        if (1 == id) {
            nonAttendIV.setVisibility(View.VISIBLE);
            attendIV.setVisibility(View.GONE);
        } else {
            nonAttendIV.setVisibility(View.GONE);
            attendIV.setVisibility(View.VISIBLE);
        }
        pos = id;
        myViewPager.setCurrentItem(id);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.a_topbar_left_btn:
                finish();
                break;
            case R.id.a_topbar_right_btn:
                intent.setClass(this, CreateMeettingActivity.class);
                // Opens the new meeting screen with request code 1.
                startActivityForResult(intent, 1);
                break;
            default:

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // initView runs again only for request code 100 with RESULT_OK; other results are ignored.
        if (100 == requestCode && Activity.RESULT_OK == resultCode) {
            initView();
        }
    }

    @Override
    protected void onPause() {
        System.out.println("123456-t");
        // Stores "false" under the key "start" in the ACache each time this screen leaves the
        // foreground.
        mCache.put("start", "false");
        super.onPause();
    }

    private void initPopupWindow() {
        // The popup and its list are built once, on the first call, and reused after that; the
        // list is given the same W / 3 width as the window.
        if (arrowPopupWindow == null) {
            arrowView = VWeChatApplication.getInstance().inflater.inflate(R.layout.list_popup, null);
            popListView = (ListView) arrowView.findViewById(R.id.popListView);
            popListView.setLayoutParams(new RelativeLayout.LayoutParams(W / 3, RelativeLayout.LayoutParams.WRAP_CONTENT));
            if (pos == 0) {
                arrowPopupWindow = new PopupWindow(tag1, W / 3, RelativeLayout.LayoutParams.WRAP_CONTENT);
            } else if (1 == pos) {
                arrowPopupWindow = new PopupWindow(tag2, W / 3, RelativeLayout.LayoutParams.WRAP_CONTENT);
            }
            arrowPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.task_pop_bg));
            arrowPopupWindow.setOutsideTouchable(true);
            arrowPopupWindow.setFocusable(true);
            arrowPopupWindow.setContentView(arrowView);
        }
        // The adapter over tabList is created once; later calls only change which row is selected.
        if (popListAdapter == null) {
            popListAdapter = new PopListAdapter(this, tabList);
            popListView.setAdapter(popListAdapter);
        }
        // tabIndex is one value for both tabs, so the popup marks the last chosen filter even when
        // it is opened from the other tab.
        popListAdapter.setSelectIndex(tabIndex);
        popListAdapter.notifyDataSetChanged();
        popListView.setOnItemClickListener(this);
        arrowPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        // Shows the popup only if it is not already open, dropping it below the selected tab.
        if (!arrowPopupWindow.isShowing()) {
            if (pos == 0) {
                arrowPopupWindow.showAsDropDown(tag1, W / 12, 0);
            } else if (1 == pos) {
                arrowPopupWindow.showAsDropDown(tag2, W / 12, 0);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        // index is the row in tabList (0 is R.string.meeting_default, then meeting_now,
        // meeting_unstart, meeting_over); the same index goes to the child activity as its status.
        popListAdapter.setSelectIndex(index);
        popListAdapter.notifyDataSetChanged();
        if (arrowPopupWindow != null)
            arrowPopupWindow.dismiss();
        tabIndex = index;
        // The filter applies only to the list on the selected page; the other list keeps its own
        // status.
        if (pos == 0) {
            MeetingAttendListActivity activity = (MeetingAttendListActivity) localActivityManager
                    .getActivity("MeetingAttendListActivity");
            activity.setStatus(index);
        } else if (1 == pos) {
            MeetingNonattendListActivity activity = (MeetingNonattendListActivity) localActivityManager
                    .getActivity("MeetingNonattendListActivity");
            activity.setStatus(index);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back, closes any open popup and sends the "com.bramero.vwechat.workCircleWarn"
        // broadcast with WORK_TYPE 1003 and IS_SHOW false; the key is still passed on to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (arrowPopupWindow != null)
                arrowPopupWindow.dismiss();
            Intent intent = new Intent("com.bramero.vwechat.workCircleWarn");
            intent.putExtra("WORK_TYPE", 1003);
            intent.putExtra("IS_SHOW", false);
            sendBroadcast(intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both lists reload each time this screen resumes, including the first time after
        // onCreate; this needs both children to have been started in initView, or getActivity
        // gives nothing to cast and refresh.
        MeetingAttendListActivity attendListActivity = (MeetingAttendListActivity) localActivityManager
                .getActivity("MeetingAttendListActivity");
        attendListActivity.refresh();
        MeetingNonattendListActivity nonAttendListActivity = (MeetingNonattendListActivity) localActivityManager
                .getActivity("MeetingNonattendListActivity");
        nonAttendListActivity.refresh();
    }
}
