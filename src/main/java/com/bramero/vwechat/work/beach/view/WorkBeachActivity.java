/*
 * Runs a work-bench screen, hosted inside a tab-host parent, that shows a banner carousel, a paged
 * row of top apps, a draggable grid of desk apps, and a preview of the two newest chat messages
 * with an unread badge. onCreate calls onFontSizeChanged, which inflates the layout and then runs
 * initViews, initTopApps, initBannerViews, registerReceivers and initPresenter in that order. The
 * same sequence reruns whenever the font scale changes. The presenter pushes data back through the
 * WorkBeachView callbacks, while broadcasts and EventBus events ask it to reload. Message previews
 * are read on a background executor and applied on the UI thread, and an edit-mode flag gates
 * clicks, refresh and banner taps.
 */
package com.bramero.vwechat.work.beach.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowMetrics;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.common.OnItemClick;
import com.bramero.vwechat.font.presenter.FontSizeScalePresenter;
import com.bramero.vwechat.font.presenter.FontSizeScalePresenterImpl;
import com.bramero.vwechat.font.view.FontSizeScaleView;
import com.bramero.vwechat.managecompany.utils.HelpHandler;
import com.bramero.vwechat.network.view.RequestView;
import com.bramero.vwechat.qrcode.task.QRCodeDecodeTask;
import com.bramero.vwechat.ui.address.CallMemPickAndStartActivity;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.workplatform.CommitRegActivity;
import com.bramero.vwechat.ui.im.workplatform.adapter.BannerLoopPlayAdapter;
import com.bramero.vwechat.ui.im.workplatform.adapter.DragAdapter;
import com.bramero.vwechat.ui.im.workplatform.adapter.SimpleVideoPlayerAdapter;
import com.bramero.vwechat.ui.im.workplatform.adapter.TopAppAdpter;
import com.bramero.vwechat.ui.im.workplatform.dao.BannerBean;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.im.workplatform.model.WorksEventBus;
import com.bramero.vwechat.ui.im.workplatform.util.SortSharedPre;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.util.PhoneRightsUtils;
import com.bramero.vwechat.view.CirclePageIndicator;
import com.bramero.vwechat.view.DragGrid;
import com.bramero.vwechat.view.VpSwipeRefreshLayout;
import com.bramero.vwechat.work.beach.presenter.WorkBeachPresenter;
import com.bramero.vwechat.work.beach.presenter.WorkBeachPresenterImpl;
import com.bramero.vwechat.work.until.OnOffViewPager;
import com.rennodor.libzxing.zxing.activity.CaptureActivity;
import com.rennodor.utils.DensityUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.List;

/**
 * The activity is its own listener for grid taps, top-app taps (onItemClick2), pull-to-refresh,
 * title-bar clicks and font-size changes.
 */
public class WorkBeachActivity extends Activity
        implements WorkBeachView, RequestView,
        AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, OnItemClick, FontSizeScaleView {

    /**
     * phoneCountText is found in initViews, while the other four message views are found lazily in
     * setMessageInfo. All of them are replaced whenever the layout is rebuilt.
     */
    private TextView phoneCountText, latestMsgText, secondMsgText,
            latestMsgTimeText, secondMsgTimeText;
    private RelativeLayout secondMsgLayout;
    private ImageView headImage;
    private TextView unreadText;
    private OnOffViewPager bannerPager;
    private BannerLoopPlayAdapter bannerAdapter;
    private SimpleVideoPlayerAdapter videoAdapter;
    private CirclePageIndicator bannerIndicator;
    private View bannerArea;
    private ViewPager topAppPager;
    private LinearLayout bannerDotsLayout, titleRightIcon, rightCompleteLayout;
    private TextView titleView;
    private RelativeLayout headLayout;
    private TextView gridManagerText;
    private CirclePageIndicator topIndicator;
    /**
     * Index into the real banner list, from 0 to count minus 1. It is set on each page selection
     * and read when the dots are rebuilt, to pick the highlighted dot.
     */
    private int currentBannerIndex = 0;
    private DragAdapter gridAdapter;
    private VpSwipeRefreshLayout swipeRefresh;
    /**
     * Created last in the init sequence and recreated on every layout rebuild. It calls back into
     * this activity through the WorkBeachView methods.
     */
    private WorkBeachPresenter presenter;

    /**
     * An empty or null msg1 shows the placeholder string and hides both the first time and the
     * whole second row, whatever msg2 holds. Otherwise the second row shows only for a non-empty
     * msg2. Example: ("Hi", "", "5 min", null, 0) shows one row and hides the badge.
     */
    private void setMessageInfo(String msg1, String msg2, String time1, String time2, int unreadCount) {
        // The message views are looked up on the first call after each initViews, which clears
        // latestMsgText. phoneCountText comes from initViews, so this must run after initViews.
        if (latestMsgText == null) {
            latestMsgText = this.findViewById(R.id.work_msg_2);
            secondMsgText = this.findViewById(R.id.work_msg_5);
            latestMsgTimeText = this.findViewById(R.id.work_msg_3);
            secondMsgTimeText = this.findViewById(R.id.work_msg_6);
            secondMsgLayout = this.findViewById(R.id.msg2_rl);
        }
        if (msg1 == null || msg1.isEmpty()) {
            secondMsgLayout.setVisibility(View.GONE);
            latestMsgText.setText(R.string.no_latest_message);
            latestMsgTimeText.setVisibility(View.GONE);
        } else {
            latestMsgText.setText(msg1);
            latestMsgTimeText.setText(time1);
            latestMsgTimeText.setVisibility(View.VISIBLE);
            if (msg2 != null && !msg2.isEmpty()) {
                secondMsgLayout.setVisibility(View.VISIBLE);
                secondMsgText.setText(msg2);
                secondMsgTimeText.setText(time2);
            } else {
                secondMsgLayout.setVisibility(View.GONE);
            }
        }
        // The badge shows the raw count, so 3 gives "3". Zero or a negative count hides it.
        if (unreadCount > 0) {
            phoneCountText.setVisibility(View.VISIBLE);
            phoneCountText.setText(unreadCount + "");
        } else
            phoneCountText.setVisibility(View.GONE);
    }

    /**
     * Obtained in onCreate before the UI is built, and read off the main thread by
     * refreshMessageInfo.
     */
    MessageManager messageManager;
    HelpHandler helpHandler = new HelpHandler("HELP_OPERATIONG_PLATFORM");

    private final TopAppAdpter topAppAdapter = new TopAppAdpter();

    /**
     * One receiver serves four actions arriving from two sources: the local broadcast manager and
     * context broadcasts. The V2 branches cast getParent(), so they need the activity to be
     * embedded in a HomeTabHostAcitivity.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.bramero.vwechat.V2".equals(intent.getAction())) {
                // A missing type extra reads as 0, which matches no case, so only the final
                // message refresh runs. A missing otherCount is passed on as -1. Example: type 18
                // with otherCount 5 asks the parent to show the unread dot for 5.
                switch (intent.getIntExtra("type", 0)) {
                    case 17:
                        // 更新头像数据
                        ((HomeTabHostAcitivity) getParent()).loadUserHead(LoginUtil.getMemberID(), headImage);
                        // 更新标签未读
                        int othercount = intent.getIntExtra("otherCount", -1);
                        ((HomeTabHostAcitivity) getParent()).showOtherUnreadDot(unreadText, othercount);
                        break;
                    case 18:
                        // 更新标签未读
                        int ch = intent.getIntExtra("otherCount", -1);
                        ((HomeTabHostAcitivity) getParent()).showOtherUnreadDot(unreadText, ch);
                        break;
                    case 19:
                        // 更新头像数据
                        ((HomeTabHostAcitivity) getParent()).loadUserHead(LoginUtil.getMemberID(), headImage);
                        break;
                }
            } else if ("com.bramero.vwechat.workCircleWarn".equals(intent.getAction())) {
                presenter.handleIntent(intent);
            } else if ("com.bramero.vwechat.getCorpAppList".equals(intent.getAction())) {
                presenter.loadApps();
            } else if ("com.bramero.vwechat.getBannerGG".equals(intent.getAction())) {
                presenter.refreshBanners();
            }
            // This runs after every action that reaches the receiver, including V2 types that the
            // switch ignores.
            refreshMessageInfo();
        }
    };

    /**
     * Keeps the auto-scroll timer in step with user swipes, and maps the looping pager's large
     * positions back to real banner indices.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            // Dragging cancels the queued advance. When the page settles or goes idle, a new
            // advance is queued 5 seconds out.
            switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING:
                    autoScrollHandler.removeMessages(0);
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                case ViewPager.SCROLL_STATE_IDLE:
                    autoScrollHandler.sendEmptyMessageDelayed(0, 5000L);
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // While a page moves, the pager's third ancestor is asked not to intercept touches, so
            // that ancestor keeps handing the gesture to the pager.
            bannerPager.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
        }


        @Override
        public void onPageSelected(int position) {
            // A selection at position Integer.MAX_VALUE reloads the apps instead of updating the
            // dots.
            if (position == Integer.MAX_VALUE) {
                presenter.loadApps();
                return;
            }
            // Example: with 4 real banners, position 1073741822 gives 1073741822 % 4 = 2, so the
            // third dot gets rectangle_l and the others get rectangle_h.
            int count = bannerAdapter != null ? bannerAdapter.getRealCount() : 0;
            // A zero count, which includes having no looping adapter yet, skips this block, so the
            // modulo never divides by zero.
            if (count > 0) {
                bannerIndicator.setCurrentItem(position % count);
                currentBannerIndex = position % count;
                int childCount = bannerDotsLayout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childAt = bannerDotsLayout.getChildAt(i);
                    if (i == currentBannerIndex) {
                        childAt.setBackgroundResource(R.drawable.rectangle_l);
                    } else {
                        childAt.setBackgroundResource(R.drawable.rectangle_h);
                    }
                }
                // Every page change, whether by hand or by the timer, pushes the next automatic
                // advance back to a full 5 seconds.
                restartAutoScroll();
            }
        }
    };

    /**
     * Bound to the main looper. Each message 0 moves the banner pager one page forward, and the
     * page listener then queues the next one, so the carousel keeps advancing while messages keep
     * being queued.
     */
    private final Handler autoScrollHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1);
        }
    };
    /**
     * This activity is passed in as its view. It is registered in onCreate and unregistered in
     * onDestroy.
     */
    private final FontSizeScalePresenter fontSizePresenter = new FontSizeScalePresenterImpl(this);

    int autoScrollDelayMs = 6000;

    /**
     * Finds the banner views and wires the indicator, touch handling and page listener, then
     * creates the video adapter. The looping adapter is built later, on each banner load. Because
     * the touch listeners use swipeRefresh, this must run after initViews.
     */
    private void initBannerViews() {
        Point screenSize = new Point();
        this.bannerArea = findViewById(R.id.home_top_arousel_area);

        // WindowMetrics is available from API 30. Older releases fill the point from the default
        // display instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();
            screenSize.x = windowMetrics.getBounds().width();
            screenSize.y = windowMetrics.getBounds().height();
        } else {
            getWindowManager().getDefaultDisplay().getSize(screenSize);
        }
        this.bannerPager = (OnOffViewPager) findViewById(R.id.home_arousel_viewflow);

        bannerDotsLayout = findViewById(R.id.ll_new_second_Indicator);

        this.bannerIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

        // The circle indicator is bound to a detached ViewPager whose adapter reports only the
        // real banner count, so the indicator follows real banners rather than the looping
        // adapter's size. This pager is never added to any layout.
        ViewPager viewPager = new ViewPager(this);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return bannerAdapter == null ? 0 : bannerAdapter.getRealCount();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return false;
            }
        });

        bannerIndicator.setViewPager(viewPager);

        // 解决最外层嵌套矛盾
        bannerPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                bannerPager.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        //解决轮播和listview刷新的冲突的方式
        bannerPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        swipeRefresh.setEnabled(false);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        swipeRefresh.setEnabled(true);
                        break;
                }
                return false;
            }
        });
        // 更新广告行条
        bannerPager.addOnPageChangeListener(pageChangeListener);
        // One video adapter is made per layout build and reused each time video banners arrive. It
        // is released in onDestroy.
        videoAdapter = new SimpleVideoPlayerAdapter(this);
    }


    private void initPresenter() {
        presenter = new WorkBeachPresenterImpl(this);
    }

    /**
     * The workCircleWarn action travels only through LocalBroadcastManager, and the other three
     * actions are context broadcasts. Both registrations share actionReceiver and are undone in
     * onDestroy.
     */
    private void registerReceivers() {
        // 注册广播,客户端未读角标
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, new IntentFilter("com.bramero.vwechat.workCircleWarn"));
        IntentFilter intentFilter = new IntentFilter("com.bramero.vwechat.getCorpAppList");
        intentFilter.addAction("com.bramero.vwechat.V2");
        intentFilter.addAction("com.bramero.vwechat.getBannerGG");
        // Android 13 added the export flag to context registrations. RECEIVER_NOT_EXPORTED keeps
        // other apps from sending to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, intentFilter);
        }
    }

    /**
     * Needs topAppPager from initViews. Taps on top-app items arrive through onItemClick2, and the
     * indicator follows the same pager.
     */
    private void initTopApps() {
        topAppPager.setAdapter(topAppAdapter);
        topAppAdapter.setOnItemClickListener(this);
        topIndicator = findViewById(R.id.top_indicator);
        topIndicator.setStrokeColor(ContextCompat.getColor(this, R.color.color_D4DCEE));
        topIndicator.setPageColor(ContextCompat.getColor(this, R.color.color_D4DCEE));
        topIndicator.setFillColor(ContextCompat.getColor(this, R.color.color_5da8de));
        topIndicator.setViewPager(topAppPager);
    }

    /**
     * Looks up the views of the freshly set content, attaches listeners, and asks the parent for
     * the avatar and unread badge. Setting latestMsgText to null makes setMessageInfo find the
     * message views of this new layout rather than the old ones.
     */
    private void initViews() {
        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.status_bar));
        // The 24dp end offset is converted to pixels. At a density of 3.0 that is 72 px.
        swipeRefresh.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        topAppPager = findViewById(R.id.top_app_pager);
        phoneCountText = (TextView) findViewById(R.id.work_msg_phone_cnt);
        latestMsgText = null;
        titleRightIcon = (LinearLayout) findViewById(R.id.ll_titlebar_ricon);
        titleRightIcon.setOnClickListener(this);
        rightCompleteLayout = (LinearLayout) findViewById(R.id.ll_right_complete);
        rightCompleteLayout.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        gridManagerText = (TextView) findViewById(R.id.tv_wor_grid_manager);
        gridManagerText.setOnClickListener(this);
        DragGrid gridView = (DragGrid) findViewById(R.id.userGridView);
        gridAdapter = new DragAdapter(this, gridView, null, null);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this);
        headLayout = (RelativeLayout) findViewById(R.id.top_bar_head_rl);
        // The scanner button opens CaptureActivity with request code 0, which onActivityResult
        // matches. Nothing happens if the camera permission check returns false.
        findViewById(R.id.ll_titlebar_ricon1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PhoneRightsUtils.checkCameraPermission(getParent())) {
                    Intent intent = new Intent(WorkBeachActivity.this, CaptureActivity.class);
                    startActivityForResult(intent, 0);
                }
            }
        });
        headLayout.setVisibility(View.VISIBLE);
        headImage = (ImageView) findViewById(R.id.top_bar_head_iv);
        unreadText = (TextView) findViewById(R.id.unread_tv);
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeTabHostAcitivity) getParent()).closeDrawer();
            }
        });
        // Tapping the message preview only sends a local V1 broadcast with type 24. Whatever opens
        // next is decided by that broadcast's receiver.
        findViewById(R.id.work_msg_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("com.bramero.vwechat.V1");
                intent.putExtra("type", 24);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        });
        ((HomeTabHostAcitivity) getParent()).loadUserHead(LoginUtil.getMemberID(), headImage);
        ((HomeTabHostAcitivity) getParent()).sendUnreadHandlerMessage(unreadText);
        swipeRefresh.setOnRefreshListener(this);
    }

    private void stopVideoIfPlaying() {
        if (videoAdapter.hasVideo()) {
            videoAdapter.stopVideo();
        }
    }

    /**
     * Reads the unread total and the two newest messages on HomeTabHostAcitivity.ioExecutor, then
     * builds the display text and relative times on the UI thread and passes them to
     * setMessageInfo. Any exception in that UI step, such as a JSON parse failure or a non-numeric
     * time, falls back to the placeholder while keeping the unread count.
     */
    private void refreshMessageInfo() {
        HomeTabHostAcitivity.ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final int unread = messageManager.getOtherUnreadAll2();
                final List<ChatEntity> recentMessages = messageManager.getLastNMessages(2);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // No messages, a null first entry, or empty first content all end in
                            // the placeholder.
                            if (recentMessages == null || recentMessages.isEmpty()) {
                                setMessageInfo(null, null, null, null, unread);
                                return;
                            }
                            ChatEntity msg1 = recentMessages.get(0);
                            if (msg1 == null) {
                                setMessageInfo(null, null, null, null, unread);
                                return;
                            }

                            CharSequence op1 = msg1.getContent();
                            CharSequence op1Right = msg1.getTvInfoTime();
                            CharSequence op1Content = msg1.getTvInfoDes();
                            CharSequence txt1 = op1;
                            if (TextUtils.isEmpty(op1)) {
                                setMessageInfo(null, null, null, null, unread);
                                return;
                            }
                            // Content that does not start with { or [ is shown as it is. JSON-like
                            // content with no description is parsed, and the first non-empty of
                            // title, msgTitle and content wins, else the raw content stays. A
                            // description starting with { is parsed the same way, falling back to
                            // the raw description, and any other description is shown as it is.
                            // Example: no description plus {"title":"","msgTitle":"Notice"} shows
                            // Notice.
                            char c11 = op1.charAt(0);
                            if (c11 == '{' || c11 == '[') {
                                if (TextUtils.isEmpty(op1Content)) {
                                    // 数据库中无描述信息，只有内容
                                    com.alibaba.fastjson.JSONObject op1parsed =
                                            com.alibaba.fastjson.JSON.parseObject(op1.toString(), com.alibaba.fastjson.JSONObject.class);
                                    CharSequence op1T = op1parsed.getString("title");
                                    CharSequence op1MT = op1parsed.getString("msgTitle");
                                    CharSequence op1C = op1parsed.getString("content");
                                    if (!TextUtils.isEmpty(op1T)) {
                                        txt1 = op1T;
                                    } else if (!TextUtils.isEmpty(op1MT)) {
                                        txt1 = op1MT;
                                    } else if (!TextUtils.isEmpty(op1C)) {
                                        txt1 = op1C;
                                    }
                                } else if (op1Content.charAt(0) == '{') {
                                    // 数据库中为json，既有描述又有内容
                                    com.alibaba.fastjson.JSONObject op1parsed =
                                            com.alibaba.fastjson.JSON.parseObject(op1Content.toString(), com.alibaba.fastjson.JSONObject.class);
                                    CharSequence op1T = op1parsed.getString("title");
                                    CharSequence op1MT = op1parsed.getString("msgTitle");
                                    CharSequence op1C = op1parsed.getString("content");
                                    if (!TextUtils.isEmpty(op1T)) {
                                        txt1 = op1T;
                                    } else if (!TextUtils.isEmpty(op1MT)) {
                                        txt1 = op1MT;
                                    } else if (TextUtils.isEmpty(op1C)) {
                                        txt1 = op1Content;
                                    } else {
                                        txt1 = op1C;
                                    }
                                } else {
                                    // 数据库中为非json
                                    txt1 = op1Content;
                                }
                            }
                            // The time text is parsed as epoch milliseconds and rendered relative
                            // to now by DateUtils. The zero-minute label is replaced with the
                            // one-minute label. An empty time leaves an empty string, so the time
                            // view shows blank.
                            String left1 = "";
                            if (!TextUtils.isEmpty(op1Right)) {
                                left1 = DateUtils.getRelativeTimeSpanString(Long.parseLong(op1Right.toString())).toString();
                                if ("0分钟前".equals(left1))
                                    left1 = "1分钟前";
                            }
                            // The second row uses the same selection rules. It stays null or empty
                            // when there is only one message, the entry is null, or its content is
                            // empty, and setMessageInfo then hides that row.
                            CharSequence txt2 = null;
                            CharSequence left2 = null;
                            if (recentMessages.size() > 1) {
                                ChatEntity msg2 = recentMessages.get(1);
                                if (msg2 != null) {
                                    CharSequence op2 = msg2.getContent();
                                    CharSequence op2Right = msg2.getTvInfoTime();
                                    CharSequence op2Content = msg2.getTvInfoDes();
                                    txt2 = op2;
                                    if (!TextUtils.isEmpty(op2)) {
                                        char c21 = op2.charAt(0);
                                        if (c21 == '{' || c21 == '[') {
                                            if (TextUtils.isEmpty(op2Content)) {
                                                // 数据库中无描述信息，只有内容
                                                com.alibaba.fastjson.JSONObject op2parsed =
                                                        com.alibaba.fastjson.JSON.parseObject(op2.toString(), com.alibaba.fastjson.JSONObject.class);
                                                CharSequence op2T = op2parsed.getString("title");
                                                CharSequence op2MT = op2parsed.getString("msgTitle");
                                                CharSequence op2C = op2parsed.getString("content");
                                                if (!TextUtils.isEmpty(op2T)) {
                                                    txt2 = op2T;
                                                } else if (TextUtils.isEmpty(op2MT)) {
                                                    if (!TextUtils.isEmpty(op2C)) {
                                                        txt2 = op2C;
                                                    }
                                                } else {
                                                    txt2 = op2MT;
                                                }
                                            } else if (op2Content.charAt(0) == '{') {
                                                // 数据库中为json，既有描述又有内容
                                                com.alibaba.fastjson.JSONObject op2parsed =
                                                        com.alibaba.fastjson.JSON.parseObject(op2Content.toString(), com.alibaba.fastjson.JSONObject.class);
                                                CharSequence op2T = op2parsed.getString("title");
                                                CharSequence op2MT = op2parsed.getString("msgTitle");
                                                CharSequence op2C = op2parsed.getString("content");
                                                if (!TextUtils.isEmpty(op2T)) {
                                                    txt2 = op2T;
                                                } else if (TextUtils.isEmpty(op2MT)) {
                                                    if (TextUtils.isEmpty(op2C)) {
                                                        txt2 = op2Content;
                                                    } else {
                                                        txt2 = op2C;
                                                    }
                                                } else {
                                                    txt2 = op2MT;
                                                }
                                            } else {
                                                // 数据库中为非json
                                                txt2 = op2Content;
                                            }
                                        }
                                        // The second time is computed only when the second content
                                        // is non-empty. Otherwise left2 stays null.
                                        if (!TextUtils.isEmpty(op2Right)) {
                                            left2 = DateUtils.getRelativeTimeSpanString(Long.parseLong(op2Right.toString())).toString();
                                            if ("0分钟前".equals(left2))
                                                left2 = "1分钟前";
                                        }
                                    }
                                }
                            }
                            setMessageInfo(txt1 == null ? null : txt1.toString(), txt2 == null ? null : txt2.toString(),
                                    left1 == null ? null : left1.toString(), left2 == null ? null : left2.toString(), unread);
                        } catch (Exception e) {
                            e.printStackTrace();
                            setMessageInfo(null, null, null, null, unread);
                        }
                    }
                });
            }
        });
    }


    /**
     * True between enterEditMode and exitEditMode. Read by both item-click handlers, the back key
     * and showDeskApplications.
     */
    private boolean editMode = false;

    /**
     * Undoes enterEditMode step by step: clears the grid delete icons, restores the title bar and
     * head, sends a local V1 broadcast with type 1112, re-enables pull-to-refresh, and makes the
     * grid-manager text clickable again. The flag is cleared before the adapters are called, so
     * they receive false and unblock banner taps.
     */
    private void exitEditMode() {
        if (gridAdapter != null) {
            gridAdapter.clearDeleteMode();
            gridAdapter.notifyDataSetChanged();
        }
        rightCompleteLayout.setVisibility(View.GONE);
        titleRightIcon.setVisibility(View.VISIBLE);
        titleView.setText(R.string.work_bench);
        headLayout.setVisibility(View.VISIBLE);
        Intent intent = new Intent("com.bramero.vwechat.V1");
        intent.putExtra("type", 1112);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        editMode = false;
        swipeRefresh.setEnabled(true);
        if (bannerAdapter != null) {
            bannerAdapter.setClickBlocked(editMode);
        }
        if (videoAdapter != null) {
            videoAdapter.setBlocked(editMode);
        }
        gridManagerText.setClickable(true);
    }

    /**
     * Redraws the grid, then makes the title view focusable and gives it focus.
     */
    private void refreshGrid() {
        gridAdapter.notifyDataSetChanged();
        titleView.setFocusable(true);
        titleView.setFocusableInTouchMode(true);
        titleView.requestFocus();
    }

    /**
     * Reached from the EventBus type 1 event. It refreshes the grid, then opens CommitRegActivity
     * with two fixed extras.
     */
    private void gotoCommitRegistration() {
        refreshGrid();
        startActivity(new Intent(this, CommitRegActivity.class)
                .putExtra("msgerror", "wrongnum").putExtra("voipfuns", "vwtIpCall"));
    }

    /**
     * Rebuilds one view per banner, each 15dp wide and full height (-1 is MATCH_PARENT), with a
     * 9dp left margin on every view after the first. It then highlights currentBannerIndex, which
     * must be below count. Example: 3 banners take 3×15 + 2×9 = 63 dp.
     */
    private void updateIndicatorDots(int count) {
        bannerDotsLayout.removeAllViews();
        for (int i = 0; i < count; i++) {
            View v = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(this, 15), -1);
            if (i != 0) {
                params.leftMargin = DensityUtils.dp2px(this, 9);
            }
            v.setLayoutParams(params);
            v.setBackgroundResource(R.drawable.rectangle_h);
            bannerDotsLayout.addView(v);
        }
        bannerDotsLayout.getChildAt(currentBannerIndex).setBackgroundResource(R.drawable.rectangle_l);
    }

    /**
     * Builds a fresh looping adapter on every load, and the pager swallows all touches while the
     * adapter is swapped in. The start item 1073741823 / size * size rounds down to a multiple of
     * size, so position % size is 0 and the first banner shows, far from both ends. Example: 4
     * banners start at 1073741820. The caller guarantees a non-empty list, so there is no division
     * by zero.
     */
    private void setupBannerAdapter(List<BannerBean> bannerBeans) {
        bannerAdapter = new BannerLoopPlayAdapter(getActivity());
        bannerPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        bannerPager.setAdapter(bannerAdapter);
        bannerAdapter.setBanners(bannerBeans);
        bannerPager.setCurrentItem(1073741823 / bannerBeans.size() * bannerBeans.size());
        // Restores normal touch handling by passing every event through to the pager.
        bannerPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
    }

    /**
     * Switches the pager to the shared video adapter and reinstalls the listener that suspends
     * pull-to-refresh during a banner touch. Any video still playing is stopped 800 ms after the
     * swap.
     */
    private void setupVideoBanner(List<BannerBean> videoBeans) {
        bannerPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        swipeRefresh.setEnabled(false);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        swipeRefresh.setEnabled(true);
                        break;
                }
                return false;
            }
        });
        bannerPager.setAdapter(videoAdapter);
        videoAdapter.setBanners(videoBeans);
        bannerPager.postDelayed(this::stopVideoIfPlaying, 800);
    }
    

    @Override
    public void showLoading() {
    }

    /**
     * A single video entry anywhere sends the whole list to the video adapter and hides both
     * indicators. Otherwise the looping adapter takes the list, the circle indicator goes
     * INVISIBLE, keeping its space, and the custom dots show instead. A null or empty list hides
     * the area and drops any queued auto-scroll.
     */
    @Override
    public void showBanners(List<BannerBean> list) {
        if (list != null && !list.isEmpty()) {
            boolean hasVideo = false;
            for (BannerBean banner : list) {
                if (banner.isVideo()) {
                    hasVideo = true;
                    setupVideoBanner(list);
                    bannerIndicator.setVisibility(View.GONE);
                    bannerDotsLayout.setVisibility(View.GONE);
                    break;
                }
            }
            if (!hasVideo) {
                setupBannerAdapter(list);
                bannerIndicator.setVisibility(View.INVISIBLE);
                // Lets the indicator pick up the new real count through its detached pager.
                bannerIndicator.notifyDataSetChanged();
                bannerDotsLayout.setVisibility(View.VISIBLE);
                updateIndicatorDots(list.size());
            }
            bannerArea.setVisibility(View.VISIBLE);
        } else {
            bannerArea.setVisibility(View.GONE);
            bannerIndicator.setVisibility(View.GONE);
            bannerDotsLayout.setVisibility(View.GONE);
            autoScrollHandler.removeMessages(0);
        }
    }

    @Override
    public void showToast2(CharSequence text) {
    }

    /**
     * Rebuilds the whole screen from the layout, and onCreate also calls it for the first build.
     * Every view field is looked up again and the presenter is recreated last, so nothing keeps
     * pointing into the previous layout.
     */
    @Override
    public void onFontSizeChanged() {
        setContentView(R.layout.activity_work_grid);

        initViews();
        initTopApps();
        initBannerViews();
        registerReceivers();
        initPresenter();
    }

    @Override
    public void setSortPreference(SortSharedPre preference) {
        // gridAdapter exists once initViews has run.
        gridAdapter.setSortPre(preference);
    }

    /**
     * Drops any pending advance before queuing one, so this path never leaves two advances from
     * itself waiting.
     */
    public void restartAutoScroll() {
        autoScrollHandler.removeMessages(0);
        autoScrollHandler.sendEmptyMessageDelayed(0, 5000L);
    }

    /**
     * Mirrors exitEditMode. The flag is set first, so the banner and video adapters receive true
     * and block taps. A local V1 broadcast with type 1111 is sent, and the head is made INVISIBLE
     * rather than GONE, so the title-bar layout keeps its space.
     */
    public void enterEditMode() {
        if (gridAdapter != null) {
            gridAdapter.showDeleteIcons();
            gridAdapter.notifyDataSetChanged();
        }
        editMode = true;
        rightCompleteLayout.setVisibility(View.VISIBLE);
        titleRightIcon.setVisibility(View.GONE);
        titleView.setText(R.string.edit);
        headLayout.setVisibility(View.INVISIBLE);
        Intent intent = new Intent("com.bramero.vwechat.V1");
        intent.putExtra("type", 1111);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        swipeRefresh.setEnabled(false);
        if (bannerAdapter != null) {
            bannerAdapter.setClickBlocked(editMode);
        }
        if (videoAdapter != null) {
            videoAdapter.setBlocked(editMode);
        }
        gridManagerText.setClickable(false);
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid taps do nothing in edit mode. Otherwise the tapped item is cast to CollectionAppDTO
        // and handed to the presenter.
        if (editMode) {
            return;
        }
        presenter.operateApplication(((CollectionAppDTO) parent.getItemAtPosition(position)));
    }

    @Override
    public void showPreApplications(List<CollectionAppDTO> labels) {
        topAppAdapter.setItems(labels);
        topAppAdapter.notifyDataSetChanged();
        // The top indicator is shown only when the adapter holds at least one item.
        if (topAppAdapter.getCount() > 0) {
            topIndicator.setVisibility(View.VISIBLE);
        } else {
            topIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0, the scanner, is handled. A cancelled scan or missing data does
        // nothing. The text under "result" goes to QRCodeDecodeTask, with this activity passed for
        // both other arguments.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK && data != null) {
                String scanResult = data.getStringExtra("result");
                new QRCodeDecodeTask(scanResult, this, this);
            }
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The title-bar icon and the grid-manager text both open the app store, with false and
        // true respectively. The complete button leaves edit mode.
        if (id == R.id.ll_titlebar_ricon) {
            presenter.openAppStore(Boolean.FALSE);
        } else if (id == R.id.ll_right_complete) {
            exitEditMode();
        } else if (id == R.id.tv_wor_grid_manager) {
            presenter.openAppStore(Boolean.TRUE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The saved language is applied before super.onCreate. messageManager is set before
        // anything can call refreshMessageInfo. The first UI build happens in onFontSizeChanged,
        // and the font presenter is registered last.
        VWeChatApplication.applySavedLanguage(this);
        super.onCreate(savedInstanceState);
        messageManager = MessageManager.getInstance(this);
        registerReceivers();
        EventBus.getDefault().register(this);

        onFontSizeChanged();
        fontSizePresenter.register();
    }

    @Override
    protected void onDestroy() {
        // Undoes onCreate's registrations (font presenter, both receiver registrations, EventBus)
        // and releases the video adapter before calling super.
        fontSizePresenter.unregister();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        unregisterReceiver(actionReceiver);
        EventBus.getDefault().unregister(this);

        if (videoAdapter != null) {
            videoAdapter.release();
        }
        super.onDestroy();
    }

    @Subscribe
    @NotProguard
    public void onEventMainThread(final WorksEventBus workEventBus) {
        // EventBus delivers handlers named onEventMainThread on the main thread. Type 0 reloads
        // the apps and type 1 opens registration. Any other type stores a true flag keyed by the
        // login number, starts an IP call and logs request "10". The flag is written with apply,
        // so the write finishes asynchronously.
        if (workEventBus.getType() == 0) {
            presenter.loadApps();
        } else if (workEventBus.getType() == 1) {
            gotoCommitRegistration();
        } else {
            SharedPreferences sp = getSharedPreferences(VWeChatApplication.getInstance().checkToOle(HelpHandler.class.getName()), MODE_PRIVATE);
            Editor editor = sp.edit();
            editor.putBoolean("TYPE_VOIPCALL_NEW_STEP_BUTTON" + LoginUtil.getLN(), true);
            editor.apply();
            CallMemPickAndStartActivity.startIpCall(this);
            CommonReq.getInstance(this).reqLogIntf("10");
        }
    }


    @Override
    public void onItemClick2(Object pos) {
        // Taps from the top-app pager use the same edit-mode guard and presenter call as grid
        // taps.
        if (editMode) {
            return;
        }
        presenter.operateApplication(((CollectionAppDTO) pos));
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled, since repeats are skipped. It leaves edit mode if
        // that is on. Otherwise it sends a local V1 broadcast with type 2 and consumes the key, so
        // the default back handling never runs here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (editMode) {
                exitEditMode();
                return true;
            }
            Intent intent = new Intent("com.bramero.vwechat.V1");
            intent.putExtra("type", 2);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses any banner video while the screen is not in front, and onResume resumes it.
        if (videoAdapter != null) {
            videoAdapter.pauseVideo();
        }
    }

    //客户端下拉刷新
    @Override
    public void onRefresh() {
        // Shows the spinner and reloads the apps. hideLoading2 turns the spinner off once the
        // presenter is done.
        swipeRefresh.setRefreshing(true);
        presenter.loadApps();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The message preview is re-read every time the screen comes back.
        refreshMessageInfo();
        if (videoAdapter != null) {
            videoAdapter.resumeVideo();
        }
    }

    @Override
    public void showDeskApplications(List<CollectionAppDTO> applications) {
        gridAdapter.setItems(applications);
        // Items that arrive during edit mode get their delete icons shown again before the grid
        // redraws.
        if (editMode) {
            gridAdapter.showDeleteIcons();
        }
        refreshGrid();
    }

    @Override
    public void refresh() {
        // Redraws the top-app pager with whatever items its adapter now holds.
        topAppAdapter.notifyDataSetChanged();
    }

    @Override
    public void hideLoading2() {
        // Ends the pull-to-refresh spinner that onRefresh started.
        swipeRefresh.setRefreshing(false);
    }
}
