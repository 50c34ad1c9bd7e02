/*
 * Runs the app market screen: a banner pager that shows either looping images or videos, above a
 * row of label tabs with one fragment page per label. onCreate finds the views, creates the
 * presenter with this activity as its view, and asks it to load labels and banners. The
 * presenter's callbacks build the tabs, the fragments and the banners. A main-looper handler
 * advances the banner every five seconds; touches, drags and onPause cancel it. A package
 * add/remove receiver refreshes installedApps and signals a WorkAppStoreFragment through its
 * handler.
 */
package com.bramero.vwechat.work.appstore.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.gyf.immersionbar.ImmersionBar;
import com.bramero.vwechat.R;
import com.bramero.vwechat.TitleBar;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.managecompany.utils.HelpHandler;
import com.bramero.vwechat.network.task.AppManageReceive;
import com.bramero.vwechat.ui.ActivityManager;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.im.workplatform.adapter.BannerLoopPlayAdapter;
import com.bramero.vwechat.ui.im.workplatform.adapter.NewsFragmentPagerAdapter;
import com.bramero.vwechat.ui.im.workplatform.adapter.SimpleVideoPlayerAdapter;
import com.bramero.vwechat.ui.im.workplatform.dao.BannerBean;
import com.bramero.vwechat.ui.im.workplatform.db.SNManage;
import com.bramero.vwechat.ui.im.workplatform.model.LabelInfoDTO;
import com.bramero.vwechat.util.BaseTools;
import com.bramero.vwechat.view.CirclePageIndicator;
import com.bramero.vwechat.view.ColumnHorizontalScrollView;
import com.bramero.vwechat.work.appstore.presenter.WorkAppLabelPresenter;
import com.bramero.vwechat.work.appstore.presenter.WorkAppLabelPresenterImpl;
import com.bramero.vwechat.work.search.SearchControlerInboxImpl;
import com.bramero.vwechat.work.search.view.impl.AppSearchActivity;
import com.bramero.vwechat.work.until.OnOffViewPager;
import com.rennodor.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class WorkAppStoreActivity extends FragmentActivity implements View.OnClickListener, WorkAppLabelView{

    /**
     * 当前选中的栏目
     */
    protected int currentIndex = 0;
    /**
     * 左阴影部分
     */
    protected ImageView shade_left;
    /**
     * 右阴影部分
     */
    protected ImageView shade_right;
    /**
     * 屏幕宽度
     */
    protected int mScreenWidth = 0;
    /**
     * Item宽度
     */
    protected int mItemWidth = 0;
    /**
     * Content pager with one page per label, so page position equals tab index in both tab rows.
     */
    protected ViewPager mViewPager;
    protected ColumnHorizontalScrollView mColumnHorizontalScrollView;
    protected ColumnHorizontalScrollView mColumnHorizontalScrollView_line;
    /**
     * Top tab row: child i, with view id i, stands for label i and pager page i.
     */
    protected LinearLayout mRadioGroup_content;
    /**
     * Second row of underline views, hidden in initViews but still filled and kept selected in
     * step with the top row.
     */
    protected LinearLayout mRadioGroup_content_line;

    /**
     * Rebuilt in setupFragments with one fragment per label, in label order; the same list object
     * is handed to pagerAdapter.
     */
    private ArrayList<Fragment> fragments;
    /**
     * 左阴影部分
     */
    protected ImageView shade_left_line;

    protected ImageView shade_right_line;

    /**
     * 用户栏目RelativeLayout
     */
    protected RelativeLayout rl_column_line;
    protected RelativeLayout rl_column;
    protected View category_line;
    private TextView no_data_layout;
    private TextView titlebar_title;
    private LinearLayout ll_titlebar_ricon;
    /**
     * Replaced with a new map from SNManage on every package broadcast, not updated in place.
     */
    public ConcurrentHashMap installedApps = new ConcurrentHashMap();
    private AppManageReceive appManageRece;
    /**
     * Read from the launching intent; when true, the first label list received jumps to the last
     * tab, and it is then cleared.
     */
    private boolean isOrder;
    private IntentFilter filter;
    private LoadingDialog loadingDialog;
    private RelativeLayout bannerArea;
    private OnOffViewPager bannerViewPager;
    private CirclePageIndicator bannerIndicator;
    private LinearLayout bannerNewIndicator;
    private BannerLoopPlayAdapter adapter;
    private SimpleVideoPlayerAdapter videoAdapter;
    /**
     * Real banner index, from 0 to count - 1, not the pager's large virtual position;
     * setupIndicators highlights this bar.
     */
    private int currentPosition = 0;
    private static final int MSG_AUTO_SCROLL = 0;
    /**
     * Milliseconds between automatic banner advances.
     */
    private static final int DELAY = 5000;
    /**
     * Each MSG_AUTO_SCROLL moves the banner one page forward. It does not reschedule itself: the
     * next message comes from bannerPageListener calling startAutoScroll after the page changes,
     * which keeps the cycle going.
     */
    private final Handler mAutoScrollHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if(bannerViewPager != null) {
                bannerViewPager.setCurrentItem(bannerViewPager.getCurrentItem() + 1);
            }
        }
    };
    private WorkAppLabelPresenter presenter;
    private NewsFragmentPagerAdapter pagerAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        VWeChatApplication.applySavedLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_works_main);

        // The presenter gets this activity as its view; its load calls come only after the views
        // below are set up.
        presenter = new WorkAppLabelPresenterImpl(this);

        // Must run before initBanner, which attaches listeners to the bannerViewPager found here.
        initViews();

        initBanner();

        TitleBar titleBar = new TitleBar();
        titleBar.applyBackground(this, R.drawable.top_bg1);
        ImmersionBar.with(this).transparentStatusBar().init();
        ActivityManager.addActivity(this);
        // Creates pagerAdapter, which setupFragments needs when labels arrive after loadLabels.
        initViewPager();
        presenter.loadLabels();
        presenter.showBanners();
        // This receiver is passed to every fragment in setupFragments and unregistered in
        // onDestroy.
        appManageRece = new AppManageReceive(this);
        appManageRece.register();

        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        // From Android 13 the receiver is registered with the not-exported flag; system package
        // broadcasts still reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(packageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(packageReceiver, filter);
        }
        helpHandler = new HelpHandler("HELP_APPLICATION_MARKET", R.layout.application_market_help, this);
        helpHandler.showHelp();

        isOrder = getIntent().getBooleanExtra("isOrder", false);

    }

    private com.bramero.vwechat.managecompany.utils.Handler helpHandler;

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate; unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        unregisterReceiver(packageReceiver);
        appManageRece.unregister();
        ActivityManager.removeActivity(this);
        if(videoAdapter != null) {
            videoAdapter.release();
        }
        // Drops any pending advance so the handler does not touch the pager after the activity is
        // gone.
        mAutoScrollHandler.removeMessages(MSG_AUTO_SCROLL);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause stops auto-scroll and pauses video; onResume restarts both.
        mAutoScrollHandler.removeMessages(MSG_AUTO_SCROLL);
        if(videoAdapter != null) {
            videoAdapter.pauseVideo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startAutoScroll();
        if(videoAdapter != null) {
            videoAdapter.resumeVideo();
        }
    }

    private void initBanner() {
        // ACTION_DOWN and ACTION_MOVE cancel the pending advance, and ACTION_UP and ACTION_CANCEL
        // start a fresh 5 s timer. Returning false lets the pager still handle the touch for
        // swiping.
        bannerViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                        WorkAppStoreActivity.this.startAutoScroll();
                        break;
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_DOWN:
                        WorkAppStoreActivity.this.mAutoScrollHandler.removeMessages(MSG_AUTO_SCROLL);
                        break;
                    case MotionEvent.ACTION_UP:
                        WorkAppStoreActivity.this.startAutoScroll();
                        break;
                }
                return false;
            }
        });
        bannerViewPager.addOnPageChangeListener(bannerPageListener);
        // Both adapters are created once; showBanner chooses which one to attach.
        adapter = new BannerLoopPlayAdapter(this);
        videoAdapter = new SimpleVideoPlayerAdapter(this);
    }

    /**
     * Fills both tab rows, then the fragments. In the isOrder case with 4 labels, currentIndex
     * becomes 3 and the pager moves to page 3, which fires tabPageListener and then selectTab(3).
     */
    private void setupLabels(List labelList) {
        fillTopTabs(labelList);
        fillBottomTabs(labelList);
        setupFragments(labelList);
        if(isOrder) {
            isOrder = false;
            // The top row's child count equals the label count once fillTopTabs has run.
            currentIndex = mRadioGroup_content.getChildCount() - 1;
            mViewPager.setCurrentItem(currentIndex);
        }
    }

    /**
     * Each fragment gets its label's id in its arguments under the key "lableId", and shares the
     * activity's AppManageReceive.
     */
    private void setupFragments(List labelList) {
        fragments.clear();
        int count = labelList.size();

        for (int i = 0; i < count; i++) {
            WorkAppStoreFragment fragement = new WorkAppStoreFragment();
            Bundle args= new Bundle();
            args.putInt("lableId", ((LabelInfoDTO)labelList.get(i)).getLabelId());
            fragement.setArguments(args);
            fragement.setAppManageReceive(appManageRece);
            fragments.add(fragement);
        }
        pagerAdapter.setFragments(fragments);
    }

    /**
     * Each tab is mItemWidth wide, a third of the screen, so three tabs fit at once. A click
     * selects the tab and moves the pager, and the pager's listener then centres the tab and syncs
     * the underline row.
     */
    private void fillTopTabs(List labelList) {
        mRadioGroup_content.removeAllViews();
        int count = labelList.size();
        mColumnHorizontalScrollView.setParams(WorkAppStoreActivity.this, mScreenWidth, mRadioGroup_content,
                shade_left, shade_right, rl_column);
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            TextView tabView = new TextView(this);
            tabView.setTextAppearance(this, R.style.top_category_scroll_view_item_text);
            tabView.setGravity(Gravity.CENTER);
            tabView.setId(i);
            tabView.setText(((LabelInfoDTO)labelList.get(i)).getLabelIdName());
            tabView.setTextColor(getResources().getColorStateList(
                    R.color.top_category_scroll_text_color_day));
            // currentIndex survives reloads, so a rebuilt row keeps the previous selection.
            if (currentIndex == i) {
                tabView.setSelected(true);
            }
            tabView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The inner i shadows the outer one; the clicked tab is found by comparing
                    // references, and its index becomes the pager page.
                    for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
                        View child = mRadioGroup_content.getChildAt(i);
                        if (child != v)
                            child.setSelected(false);
                        else {
                            child.setSelected(true);
                            mViewPager.setCurrentItem(i);
                        }
                    }
                }
            });
            mRadioGroup_content.addView(tabView, i, params);
        }
    }

    /**
     * Builds one text-less underline view per label, with the same width and ids as the top tabs
     * and no click handling.
     */
    private void fillBottomTabs(List labelList) {
        mRadioGroup_content_line.removeAllViews();
        int count = labelList.size();
        mColumnHorizontalScrollView_line.setParams(WorkAppStoreActivity.this, mScreenWidth,
                mRadioGroup_content_line, shade_left_line, shade_right_line, rl_column_line);
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView lineView = new TextView(this);
            lineView.setBackgroundResource(R.drawable.radio_line_bg);
            lineView.setGravity(Gravity.CENTER);
            lineView.setId(i);
            if (currentIndex == i) {
                lineView.setSelected(true);
            }
            mRadioGroup_content_line.addView(lineView, i, params);
        }
    }

    private void initViews() {
        category_line = findViewById(R.id.category_line);
        category_line.setVisibility(View.GONE);
        no_data_layout = (TextView) findViewById(R.id.no_data_layout);
        no_data_layout.setVisibility(View.GONE);
        titlebar_title = (TextView) findViewById(R.id.titlebar_title);
        titlebar_title.setText(getString(R.string.app_market));
        findViewById(R.id.a_topbar_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ll_titlebar_ricon = (LinearLayout)findViewById(R.id.ll_titlebar_ricon);
        ll_titlebar_ricon.setOnClickListener(this);
        mScreenWidth = BaseTools.getScreenWidth(this);
        // For example, a 1080 px screen gives 360 px tabs.
        mItemWidth = mScreenWidth / 3;
        fragments = new ArrayList<>();
        mRadioGroup_content = (LinearLayout) findViewById(R.id.ll_radiogrp_content);
        mColumnHorizontalScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
        shade_left = (ImageView) findViewById(R.id.shade_left);
        shade_right = (ImageView) findViewById(R.id.shade_right);
        rl_column = (RelativeLayout) findViewById(R.id.rl_column);
        // Mirrors the top strip's scroll into the underline strip. That field is assigned later in
        // this method, but the callback only runs after setup has finished.
        mColumnHorizontalScrollView.setOnScrollChangedListener(new ColumnHorizontalScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l) {
                mColumnHorizontalScrollView_line.scrollTo(l, 0);
            }
        });
        mRadioGroup_content_line = (LinearLayout) findViewById(R.id.mRadioGroup_content_line);

        ll_titlebar_ricon.setVisibility(View.VISIBLE);

        // Hidden, yet fillBottomTabs and selectTab still fill it and update its selection.
        mRadioGroup_content_line.setVisibility(View.GONE);


        mColumnHorizontalScrollView_line = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView_line);
        shade_left_line = (ImageView) findViewById(R.id.shade_left_line);
        shade_right_line = (ImageView) findViewById(R.id.shade_right_line);
        rl_column_line = (RelativeLayout) findViewById(R.id.rl_column_line);

        bannerArea = findViewById(R.id.appstore_banner_area);
        bannerViewPager = findViewById(R.id.appstore_banner_viewpager);
        bannerIndicator = findViewById(R.id.appstore_banner_indicator);
        bannerNewIndicator = findViewById(R.id.appstore_banner_new_indicator);
    }

    private void initViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        pagerAdapter = new NewsFragmentPagerAdapter(getSupportFragmentManager());
        // Keeps one page on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(pagerAdapter);
        // setOnPageChangeListener replaces any earlier listener, not adding to it.
        mViewPager.setOnPageChangeListener(tabPageListener);
    }

    /**
     * Runs 800 ms after the video adapter is attached and only acts when the adapter reports a
     * video.
     */
    private void restartVideo() {
        if (videoAdapter.hasVideo()) {
            videoAdapter.onPageSelected();
        }
    }

    private final ViewPager.OnPageChangeListener bannerPageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The largest possible position is ignored.
            if (position == Integer.MAX_VALUE) return;
            int count = 0;
            if (adapter != null) {
                count = adapter.getRealCount();
            }
            if (count > 0) {
                // Maps the virtual position to a banner index. With 3 banners, the start position
                // 1073741823 gives 0 and the next page gives 1.
                int realIndex = position % count;
                bannerIndicator.setCurrentItem(realIndex);
                currentPosition = realIndex;
                updateIndicator(realIndex);
                // Re-arms the 5 s timer after every change, which continues the auto-scroll loop.
                startAutoScroll();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Idle and settling start a new timer; dragging cancels it so the banner does not jump
            // while the user holds it.
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                case ViewPager.SCROLL_STATE_SETTLING:
                    startAutoScroll();
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    mAutoScrollHandler.removeMessages(MSG_AUTO_SCROLL);
                    break;
            }
        }
    };

    public ViewPager.OnPageChangeListener tabPageListener = new ViewPager.OnPageChangeListener() {
        public void onPageScrollStateChanged(int state) {
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // setCurrentItem targets the page that is already selected; selectTab does the tab work.
        public void onPageSelected(int position) {
            mViewPager.setCurrentItem(position);
            selectTab(position);
        }
    };

    /**
     * Centres the selected tab: scrollX = left + width / 2 - screenWidth / 2. For tab 3 at 360 px
     * wide on a 1080 px screen, that is 1080 + 180 - 540 = 720. The loop body reads only position,
     * so every pass scrolls to the same target.
     */
    private void selectTab(int position) {
        currentIndex = position;
        for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
            View tab = mRadioGroup_content.getChildAt(position);
            int width = tab.getMeasuredWidth();
            int left = tab.getLeft();
            int scrollX = left + width / 2 - mScreenWidth / 2;
            mColumnHorizontalScrollView.smoothScrollTo(scrollX, 0);
        }
        //判断是否选中
        for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
            // Exactly one top tab ends up selected, the one at position.
            View checkView = mRadioGroup_content.getChildAt(j);
            checkView.setSelected(j == position);
        }

        // Applies the same centring and selection to the underline row, so both strips stay
        // aligned.
        for (int j = 0; j < mRadioGroup_content_line.getChildCount(); j++) {
            View tab = mRadioGroup_content_line.getChildAt(position);
            int width = tab.getMeasuredWidth();
            int left = tab.getLeft();
            int scrollX = left + width / 2 - mScreenWidth / 2;
            mColumnHorizontalScrollView_line.smoothScrollTo(scrollX, 0);
        }
        //判断是否选中
        for (int j = 0; j < mRadioGroup_content_line.getChildCount(); j++) {
            View checkView = mRadioGroup_content_line.getChildAt(j);
            boolean ischeck;
            if (j == position) {
                ischeck = true;
            } else {
                ischeck = false;
            }
            checkView.setSelected(ischeck);
        }
    }

    /**
     * Takes the last WorkAppStoreFragment in the fragment manager's list and sends it an empty
     * message with the given code. If there is no such fragment or it has no handler, the
     * exception is caught and only printed.
     */
    private void sendFragmentMessage(int what) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        WorkAppStoreFragment fragment = null;
        for (Fragment rFragment : fragments) {
            if (rFragment instanceof WorkAppStoreFragment) {
                fragment = (WorkAppStoreFragment) rFragment;
            }
        }
        Handler handler = null;
        try {
            handler = fragment.getHandler();
            handler.sendEmptyMessage(what);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes installedApps before signalling, so the fragment handles code 1 (added) or 2
     * (removed) against the new map.
     */
    BroadcastReceiver packageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                installedApps = SNManage.getInstance().getAppAvilible(WorkAppStoreActivity.this);
                sendFragmentMessage(1);
            }
            if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                installedApps = SNManage.getInstance().getAppAvilible(WorkAppStoreActivity.this);
                sendFragmentMessage(2);
            }
        }
    };

    /**
     * Adds one 15 dp bar per banner, full height (-1 is MATCH_PARENT), with a 9 dp left gap on
     * every bar but the first. The bar at currentPosition gets the highlighted background.
     */
    private void setupIndicators(int size) {
        bannerNewIndicator.removeAllViews();
        for(int i = 0; i < size; i++) {
            View view = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    DensityUtils.dp2px(this, 15), -1);
            if(i != 0) {
                params.leftMargin = DensityUtils.dp2px(this, 9);
            }
            view.setLayoutParams(params);
            view.setBackgroundResource(R.drawable.rectangle_h);
            bannerNewIndicator.addView(view);
        }
        if(size > 0) {
            bannerNewIndicator.getChildAt(currentPosition).setBackgroundResource(R.drawable.rectangle_l);
        }
    }

    /**
     * Starts at (Integer.MAX_VALUE / 2 / size) * size, a multiple of size, so the first page maps
     * to banner 0. With 4 banners that is 268435455 * 4 = 1073741820. showBanner guarantees size
     * is not zero.
     */
    private void showBannerImages(List bannerData) {
        bannerViewPager.setAdapter(adapter);
        adapter.setBanners(bannerData);
        bannerViewPager.setCurrentItem((Integer.MAX_VALUE / 2 / bannerData.size()) * bannerData.size());
        startAutoScroll();
    }

    /**
     * No auto-scroll is started here. The 800 ms delay gives the pager time to set up its pages
     * before restartVideo.
     */
    private void showBannerVideos(List bannerList) {
        bannerViewPager.setAdapter(videoAdapter);
        videoAdapter.setBanners(bannerList);
        bannerViewPager.postDelayed(() -> restartVideo(), 800);

    }

    @Override
    public void showBanner(final List bannerList) {
        // A null or empty list hides the banner area and stops auto-scroll.
        if(bannerList == null || bannerList.isEmpty()) {
            bannerArea.setVisibility(View.GONE);
            mAutoScrollHandler.removeMessages(MSG_AUTO_SCROLL);
        } else {
            boolean hasVideo = false;
            // If any item is a video, the whole list goes to the video adapter and both indicators
            // are hidden; otherwise images are used.
            for(Object object : bannerList) {
                if(((BannerBean)object).isVideo()) {
                    hasVideo = true;
                    showBannerVideos(bannerList);
                    bannerIndicator.setVisibility(View.GONE);
                    bannerNewIndicator.setVisibility(View.GONE);
                    break;
                }
            }
            if (!hasVideo) {
                showBannerImages(bannerList);
                // The circle indicator is only made invisible, so it keeps its layout space; the
                // bar indicator is what the user sees.
                bannerIndicator.setVisibility(View.INVISIBLE);
                bannerIndicator.notifyDataSetChanged();
                bannerNewIndicator.setVisibility(View.VISIBLE);
                setupIndicators(bannerList.size());
            }
            bannerArea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removing first leaves at most one pending message, so repeated calls restart the 5 s
     * countdown instead of stacking advances.
     */
    private void startAutoScroll() {
        mAutoScrollHandler.removeMessages(MSG_AUTO_SCROLL);
        mAutoScrollHandler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, DELAY);
    }

    /**
     * Highlights only the bar at position; a position outside the child range leaves all bars
     * plain.
     */
    private void updateIndicator(int position) {
        int count = bannerNewIndicator.getChildCount();
        for(int i = 0; i < count; i++) {
            View view = bannerNewIndicator.getChildAt(i);
            if(i == position) {
                view.setBackgroundResource(R.drawable.rectangle_l);
            } else {
                view.setBackgroundResource(R.drawable.rectangle_h);
            }
        }
    }

    @Override
    public void showLabels(final List labelInfoList) {
        // Builds views on the UI thread, whatever thread the presenter calls from. An empty or
        // null list shows the no-data text; otherwise the category line appears and the tabs are
        // built.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(labelInfoList == null || labelInfoList.isEmpty()) {
                    no_data_layout.setVisibility(View.VISIBLE);
                } else {
                    category_line.setVisibility(View.VISIBLE);
                    setupLabels(labelInfoList);
                }
            }
        });
    }

    @Override
    public void dismissLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips the dialog once the activity is finishing. loadingDialog is created only
                // in showLoadingDialog, so that must have run first.
                if (isFinishing()) {
                    return;
                }
                if(loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void showLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                // Created lazily on first use and reused after that.
                if(loadingDialog == null) {
                    loadingDialog = new LoadingDialog(WorkAppStoreActivity.this,
                            R.style.dialogNeed, WorkAppStoreActivity.this.getString(R.string.loading_please_wait));
                }
                loadingDialog.show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the title bar search icon is handled here; it opens AppSearchActivity.
        if (v.getId() == R.id.ll_titlebar_ricon) {
            Intent intent = new Intent(this, AppSearchActivity.class);
            startActivity(intent);
        }
    }

    private final View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The voice control marks the search controller active and opens the attend search;
            // any other view opens the plain search.
            new SearchControlerInboxImpl().setActive(view.getId() == R.id.common_search_voice);
            if (view.getId() != R.id.common_search_voice) {
                AppSearchActivity.launchSearch(WorkAppStoreActivity.this);
            } else {
                AppSearchActivity.launchSearchForAttend(WorkAppStoreActivity.this);
            }
        }
    };
}
