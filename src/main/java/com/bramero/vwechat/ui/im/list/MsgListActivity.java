/*
 * Shows the chat-message list screen with a search bar, a pop-up action menu, a network/connection
 * title and an auto-advancing banner carousel, and must run with a HomeTabHostAcitivity as its
 * parent because many calls cast getParent() to it. onCreate builds the views through
 * onFontSizeChanged, then creates a MsgListPresenter and starts the first search. The presenter
 * and background threads talk back to the screen through msgHandler message codes, and the list is
 * drawn when code 8 arrives. Banner auto-scroll is driven by bannerHandler and rescheduled by the
 * page-change listener. Font-size changes re-inflate the whole layout and rebind every view field.
 */
package com.bramero.vwechat.ui.im.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bramero.library_tbs.view.UnifiedBrowserActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.common.search.CommonSearchLayout;
import com.bramero.vwechat.common.search.SearchListener;
import com.bramero.vwechat.common.search.TextViewHighLightUtil;
import com.bramero.vwechat.font.presenter.FontSizeScalePresenter;
import com.bramero.vwechat.font.presenter.FontSizeScalePresenterImpl;
import com.bramero.vwechat.font.view.FontSizeScaleView;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.network.view.RequestView;
import com.bramero.vwechat.qrcode.task.QRCodeDecodeTask;
import com.bramero.vwechat.ui.address.CallMemPickAndStartActivity;
import com.bramero.vwechat.ui.common.ChatOp;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.adapter.IMMainAdapter;
import com.bramero.vwechat.ui.im.view.IMTopLabel;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.im.workplatform.adapter.BannerLoopPlayAdapter;
import com.bramero.vwechat.ui.im.workplatform.model.BannerModel;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.ui.setting.ShareInfoActivity;
import com.bramero.vwechat.util.PhoneRightsUtils;
import com.bramero.vwechat.view.CirclePageIndicator;
import com.bramero.vwechat.view.UserHeadUtil;
import com.bramero.vwechat.work.until.OnOffViewPager;
import com.rennodor.libzxing.zxing.activity.CaptureActivity;
import com.rennodor.utils.DensityUtils;
import com.rennodor.utils.NetworkUtils;

import java.util.List;

/**
 * Implements MsgListView for the presenter, FontSizeScaleView for font rescaling and RequestView
 * so it can be passed to QRCodeDecodeTask; every view field is reassigned each time
 * onFontSizeChanged re-inflates the layout.
 */
public class MsgListActivity extends Activity implements MsgListView, FontSizeScaleView, RequestView {
    public ListView listView;
    private IMMainAdapter imAdapter;
    private MsgListPresenter msgListPresenter;
    /**
     * One highlighter instance is shared with the list adapter, so setSearchKeyword changes what
     * the adapter highlights without rebuilding it.
     */
    private TextViewHighLightUtil highlighter = new TextViewHighLightUtil();
    private LinearLayout sendButtonLayout;
    private LinearLayout networkLayout;
    private LinearLayout functionOneLayout;
    private LinearLayout functionTwoLayout;
    private LinearLayout functionThreeLayout;
    private LinearLayout onlineServiceLayout;
    private LinearLayout backLayout;
    private View popupContentView;
    private ImageView headImage;
    private RelativeLayout imTopBar2;
    private RelativeLayout imTopBar;
    private CommonSearchLayout searchLayout;
    private Button allButton;
    private Button groupButton;
    private TextView unreadText;
    private TextView noResultText;
    private ImageView loadingImage;
    private TextView titleText;
    private RelativeLayout topBarHeadLayout;
    private FontSizeScalePresenter fontScalePresenter;
    private LoadingDialog loadingDialog;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private Button editButton;
    /**
     * Half the pop-up's natural width plus 72 pixels; for example a content width of 300 gives
     * 222.
     */
    private int popupXOffset;
    private View topBannerArea;
    private OnOffViewPager bannerPager;
    private BannerLoopPlayAdapter bannerAdapter;
    private AnimationDrawable loadingAnimation;
    private CirclePageIndicator bannerIndicator;
    private LinearLayout indicatorContainer;
    private PopupWindow popupWindow;
    private IMTopLabel topLabel;
    /**
     * Banner position folded into the real range 0 to count-1; buildBannerIndicator uses it to
     * pick which bar to highlight.
     */
    private int currentBannerIndex = 0;
    private ACache cache;
    /**
     * Appended after the cached "sysUrl" base in CustomerServiceThread, before the caller's
     * phone-number and member-ID query parameters.
     */
    private  static  String customerServicePath = "h5/html/webtransit/index.html?src=v";
    /**
     * Created on the main thread while the activity is built, so it runs on the main looper;
     * background threads post codes to it to get UI work done, and getHandler exposes it to the
     * presenter.
     */
    private Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Re-runs the search with whatever text is in the search box, so an open search
                // stays filtered after a refresh.
                case 0:
                    LogFileUtil.getInstance().writeOnCreateMessageLog("MSGlistactivity search from handler + keyword: " + searchLayout.getText().toString());
                    msgListPresenter.search(searchLayout.getText().toString());
                    break;

                // Sent by onTopChanged from a worker thread so the top label is updated on the
                // main thread.
                case 1:
                    topLabel.updateManagerView();
                    break;

                // Shows the normal title when connected and the "(未连接)" title otherwise;
                // refreshList posts this right after code 0.
                case 6: // 网络状态变化
                    if (NetworkUtils.isConnected(MsgListActivity.this))
                        showNormalTitle();
                    else
                        showOffline();
                    break;
                // Switches the title to the connecting text and starts the spinner.
                case 7:
                    showConnecting();
                    break;

                // Renders the presenter's current search results. The no-result text is shown only
                // when the list is empty and the search box is not, so an empty inbox with no
                // query does not show it.
                case 8:
                    List searchResults = msgListPresenter.getSearchResults();
                    if (searchResults.size() == 0 && searchLayout.getText().length() != 0) {
                        listView.setVisibility(View.GONE);
                        noResultText.setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        noResultText.setVisibility(View.GONE);
                    }
                    // The adapter is built lazily. onFontSizeChanged nulls it, so the first
                    // results after a re-inflate attach a new adapter to the new ListView instead
                    // of refreshing one bound to a discarded view.
                    if (imAdapter == null) {
                        imAdapter = new IMMainAdapter(MsgListActivity.this, searchResults, LoginUtil.getMemberID());
                        imAdapter.setHighlighter(highlighter);
                        listView.setAdapter(imAdapter);
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        imAdapter.refreshItems(searchResults);
                        imAdapter.notifyDataSetChanged();
                        listView.setVisibility(View.VISIBLE);
                    }
                    LogFileUtil.getInstance().writeOnCreateMessageLog("MSGlistactivity showListview " + searchResults.size());
                    LogFileUtil.getInstance().writeOnCreateMessageLog("ALL END");
                    break;
            }
        }
    };
    /**
     * Fired 500 ms after the search bar is opened, by which time the search layout has been made
     * visible and can take focus.
     */
    private Handler focusHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // The search layout is null only before the first initViews call; the check skips the
            // focus work in that case.
            if (searchLayout != null) {
                searchLayout.requestFocus();
                InputMethodManager imm = (InputMethodManager) searchLayout.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Toggles the soft keyboard rather than showing it, so the keyboard appears if it
                // was hidden. Returning false lets the message fall through to the Handler's own
                // handleMessage, which does nothing here.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }

            return false;
        }
    });
    /**
     * Keeps exactly one pending auto-advance while the user is not touching the banner and cancels
     * it while they drag.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

            // Idle and settling both queue the next step 5 seconds out; dragging clears it so the
            // page does not jump under the user's finger.
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                case ViewPager.SCROLL_STATE_SETTLING:
                    bannerHandler.sendEmptyMessageDelayed(0, 5 * 1000);
                    break;

                case ViewPager.SCROLL_STATE_DRAGGING:
                    bannerHandler.removeMessages(0);
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Asks the ancestor three levels above the pager not to steal the touch, so horizontal
            // swipes stay with the banner; this assumes the pager sits at least that deep in the
            // layout.
            bannerPager.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
        }

        @Override
        public void onPageSelected(int position) {

            // Integer.MAX_VALUE is skipped before the modulo arithmetic below.
            if (position == Integer.MAX_VALUE) {
                return;
            }

            // The pager uses a very large virtual page range, so the real banner is the position
            // modulo the real count; for 3 banners, page 1073741824 maps to banner 1.
            bannerIndicator.setCurrentItem(position % bannerAdapter.getRealCount());
            currentBannerIndex = position % bannerAdapter.getRealCount();
            int count = indicatorContainer.getChildCount();

            for (int index = 0; index < count; index++) {
                View indicatorView = indicatorContainer.getChildAt(index);

                if (index == position % bannerAdapter.getRealCount()) {
                    indicatorView.setBackgroundResource(R.drawable.rectangle_l);
                } else {
                    indicatorView.setBackgroundResource(R.drawable.rectangle_h);
                }
            }
            // Each newly selected page restarts the 5-second timer, which keeps the carousel
            // advancing one page at a time.
            scheduleBannerScroll();
        }
    };

    /**
     * The URL is built and the browser activity started on a separate thread, not on the click's
     * UI thread.
     */
    private void startCustomerService() {
        Thread thread = new CustomerServiceThread();
        thread.start();
    }

    /**
     * Must run after initViews, because setBannerList and the listeners below rely on the pager,
     * the indicator bar container and the circle indicator found here.
     */
    private void initTopBanner() {
        Point screenSize = new Point();
        topBannerArea = findViewById(R.id.home_top_arousel_area);

        getWindowManager().getDefaultDisplay().getSize(screenSize);

        bannerPager = (OnOffViewPager) findViewById(R.id.home_arousel_viewflow);
        indicatorContainer = (LinearLayout) findViewById(R.id.ll_new_second_Indicator);
        bannerIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

        // 临时创建一个自动以adapter
        ViewPager mViewPager = new ViewPager(this);
        mViewPager.setAdapter(new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return false;
            }

            @Override
            public int getCount() {
                return bannerAdapter == null ? 0 : bannerAdapter.getRealCount();
            }
        });
        bannerIndicator.setViewPager(mViewPager);

        // setOnTouchListener keeps only one listener, so each call here replaces the previous one,
        // and setBannerList replaces it again.
        bannerPager.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                bannerPager.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        bannerPager.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                event.getAction();

                return false;
            }
        });

        // The page-change listener is added, not set, so re-running this method on a new pager
        // after re-inflation attaches it to that pager only.
        bannerPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Must run after initViews: the search-entry listener set here replaces the empty one
     * initViews installs on the same view.
     */
    private void bindClickListeners() {
        // The two filter buttons only swap pressed and normal backgrounds; neither changes the
        // list contents.
        allButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                allButton.setBackgroundResource(R.drawable.add_1_press);
                groupButton.setBackgroundResource(R.drawable.add_3_normal);

            }
        });

        groupButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                allButton.setBackgroundResource(R.drawable.add_1_normal);
                groupButton.setBackgroundResource(R.drawable.add_3_press);
            }
        });
        // Opens the member picker in forward mode with no payload, then closes the pop-up menu.
        sendButtonLayout.setOnClickListener(new OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                CallMemPickAndStartActivity.startForward(MsgListActivity.this, null);
                popupWindow.dismiss();
            }
        });

        // 已完成退出搜索返回主界面
        backLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaves search mode: restores the normal top bar, reloads the full list with an
                // empty query and toggles the keyboard away.
                imTopBar.setVisibility(View.VISIBLE);
                imTopBar2.setVisibility(View.GONE);
                LogFileUtil.getInstance().writeOnCreateMessageLog("MSGlistactivity search from ll_topimback");
                msgListPresenter.search("");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        // Entering search hides the header and banner and shows the search layout; focus is moved
        // there later by focusHandler.
        findViewById(R.id.ll_topsearch).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_topsearch).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.rlhead).setVisibility(View.GONE);
                findViewById(R.id.search_layout).setVisibility(View.VISIBLE);
                topBannerArea.setVisibility(View.GONE);
                // The delay gives the newly visible search layout time to be laid out before it
                // requests focus and the keyboard.
                focusHandler.sendMessageDelayed(new Message(), 500);
            }
        });

        // Clearing the search reverses what the search entry click did: it shows the header and
        // banner again and reloads the list with an empty query.
        searchLayout.setSearchListener(new SearchListener() {

            @Override
            public void onClear() {
                LogFileUtil.getInstance().writeOnCreateMessageLog("MSGlistactivity search from searchLayout onClear");
                msgListPresenter.search("");
                findViewById(R.id.rlhead).setVisibility(View.VISIBLE);
                findViewById(R.id.search_layout).setVisibility(View.GONE);
                topBannerArea.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSearch(String keyword) {
                LogFileUtil.getInstance().writeOnCreateMessageLog("MSGlistactivity search from searchLayout + keyword: " + keyword);
                msgListPresenter.search(keyword);
            }
        });
    }

    /**
     * Builds the pop-up menu once per layout inflation. It must run after headImage is found in
     * initViews, because it also sets the head image's click listener.
     */
    private void initPopupMenu() {
        popupContentView = View.inflate(this, R.layout.add_person, null);
        // Measuring with unspecified specs yields the content's natural width, which the x-offset
        // calculation below needs before the window is ever shown.
        popupContentView.measure(0, 0);

        // A non-focusable window that closes on outside touches, so the activity keeps key events
        // such as the back key that onKeyDown handles.
        popupWindow = new PopupWindow(popupContentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();

        popupContentView.setFocusableInTouchMode(true);
        functionOneLayout = (LinearLayout) popupContentView.findViewById(R.id.ll_function1);
        functionTwoLayout = (LinearLayout) popupContentView.findViewById(R.id.ll_function2);
        functionThreeLayout = (LinearLayout) popupContentView.findViewById(R.id.ll_function3);
        popupXOffset = (popupWindow.getContentView().getMeasuredWidth() / 2) + 72;
        // The first menu entry is always hidden; the second does the same as the send button.
        functionOneLayout.setVisibility(View.GONE);
        functionTwoLayout.setOnClickListener(new OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                CallMemPickAndStartActivity.startForward(MsgListActivity.this, null);
                popupWindow.dismiss();
            }
        });

        functionThreeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(MsgListActivity.this, ShareInfoActivity.class));
                popupWindow.dismiss();
            }
        });

        // The head image opens nothing here; it asks the hosting tab activity to close its drawer.
        headImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((HomeTabHostAcitivity) getParent()).closeDrawer();
            }
        });

        // The menu is dismissed only when the camera permission check passes; otherwise it stays
        // open.
        popupContentView.findViewById(R.id.scan_qr_code).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (PhoneRightsUtils.checkCameraPermission(getParent())) {
                    // 打开扫描界面扫描条形码或二维码
                    Intent openCameraIntent = new Intent(MsgListActivity.this, CaptureActivity.class);
                    // Request code 0 is the one onActivityResult checks for a scan result.
                    startActivityForResult(openCameraIntent, 0);
                    popupWindow.dismiss();
                }
            }
        });

        // 客服相关
        onlineServiceLayout = (LinearLayout) popupContentView.findViewById(R.id.online_customer_service);
        // Starts the customer-service page on a worker thread, then closes the menu.
        onlineServiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCustomerService();
                popupWindow.dismiss();

            }
        });
    }

    /**
     * Looks up every view in the current layout; called again after each font-size change, so no
     * view reference may be cached anywhere else.
     */
    private void initViews() {
        searchLayout = (CommonSearchLayout) findViewById(R.id.search_layout);
        // Search starts hidden and is shown only through the search entry click.
        searchLayout.setVisibility(View.GONE);
        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.need_my1);
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.need_my2);
        editButton = (Button) findViewById(R.id.btn_edit);
        sendButtonLayout = (LinearLayout) findViewById(R.id.ll_fasong);
        backLayout = (LinearLayout) findViewById(R.id.ll_topimback);
        imTopBar2 = (RelativeLayout) findViewById(R.id.rl_top_im2);
        imTopBar = (RelativeLayout) findViewById(R.id.rl_top);
        noResultText = (TextView) findViewById(R.id.tv_noresult);
        titleText = (TextView) findViewById(R.id.im_main_title);
        sendButtonLayout.setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.lv_list);
        networkLayout = (LinearLayout) findViewById(R.id.ll_network);
        allButton = (Button) findViewById(R.id.btn_all);
        groupButton = (Button) findViewById(R.id.btn_group);
        loadingImage = (ImageView) findViewById(R.id.msg_loading);
        topBarHeadLayout = (RelativeLayout) findViewById(R.id.top_bar_head_rl);
        topBarHeadLayout.setVisibility(View.VISIBLE);
        headImage = (ImageView) findViewById(R.id.top_bar_head_iv);
        unreadText = (TextView) findViewById(R.id.unread_tv);
        // This empty click listener is a placeholder; bindClickListeners replaces it with the real
        // search-entry handler.
        findViewById(R.id.ll_topsearch).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_topsearch).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Draws the user's head image and hands the unread-count view to the parent tab activity,
        // which fills it in.
        UserHeadUtil.showUserHead(headImage);
        ((HomeTabHostAcitivity) getParent()).sendUnreadHandlerMessage(unreadText);
        // The loading image's background must be an AnimationDrawable, or this cast throws.
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();

        initPopupMenu();

        topLabel = (IMTopLabel) findViewById(R.id.top_label);
    }

    /**
     * Builds one bar per banner, 15 dp wide, with a 9 dp gap before every bar except the first; 3
     * banners take 3×15 + 2×9 = 63 dp.
     */
    private void buildBannerIndicator(int count) {
        indicatorContainer.removeAllViews();

        for (int index = 0; index < count; index++) {
            View view = new View(this);
            LayoutParams params = new LayoutParams(DensityUtils.dp2px(this, 15),
                    LayoutParams.MATCH_PARENT);

            if (index != 0) {
                params.leftMargin = DensityUtils.dp2px(this, 9);
            }

            view.setLayoutParams(params);
            view.setBackgroundResource(com.bramero.vwechat.R.drawable.rectangle_h);
            indicatorContainer.addView(view);
        }

        // Highlights the bar for the current banner so the bars match the pager immediately,
        // before any page is selected.
        indicatorContainer.getChildAt(currentBannerIndex).setBackgroundResource(
                com.bramero.vwechat.R.drawable.rectangle_l);
    }

    @Override
    public void showLoading() {
        dismissLoadingDialog();

    }

    void stopLoadingAnimation() {
        loadingAnimation.stop();
        loadingImage.setVisibility(View.GONE);
    }

    @Override
    public void showToast2(CharSequence msg) {
        showAlertDialog(msg);

    }

    /**
     * Also does the first-time setup from onCreate. It re-inflates the layout and rebinds
     * everything in order: views, banner, then listeners, because bindClickListeners overrides
     * listeners set in initViews.
     */
    @Override
    public void onFontSizeChanged() {
        // Dropping the adapter forces the next code-8 message to attach a new one to the freshly
        // inflated ListView.
        imAdapter = null;
        setContentView(R.layout.im_main);
        initViews();
        initTopBanner();
        bindClickListeners();
        updateNetworkVisibility();
        loadingDialog = new LoadingDialog(this, com.bramero.vwechat.R.style.dialogNeed, "正在努力加载.....");
    }

    /**
     * Hops to a worker thread that posts code 1 back to msgHandler, so the top label is updated on
     * the main thread; nothing is posted once the activity is finishing or destroyed.
     */
    @Override
    public void onTopChanged() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (MsgListActivity.this != null && !MsgListActivity.this.isDestroyed() && !MsgListActivity.this.isFinishing()) {
                    msgHandler.sendEmptyMessage(1);
                }
            }
        }).start();

    }

    /**
     * Toggles the offline banner strip, unlike the no-argument showOffline, which changes the
     * title text.
     */
    @Override
    public void showOffline(boolean show) {
        if (show)
            networkLayout.setVisibility(View.VISIBLE);
        else
            networkLayout.setVisibility(View.GONE);
    }

    /**
     * Sets the offline strip from the current connection state; used after a re-inflate so the new
     * strip matches reality.
     */
    void updateNetworkVisibility() {
        if (NetworkUtils.isConnected(MsgListActivity.this))
            networkLayout.setVisibility(View.GONE);
        else
            networkLayout.setVisibility(View.VISIBLE);
    }

    public MsgListPresenter getPresenter() {
        return msgListPresenter;
    }

    @Override
    public void hideLoading() {
        showLoadingDialog();

    }

    /**
     * Passes the count to the parent's unread dot and, while the parent's drawer is open, asks it
     * to reload unread messages so the open drawer stays current.
     */
    @Override
    public void setOtherCount(int count) {
        ((HomeTabHostAcitivity) getParent()).showOtherUnreadDot(unreadText, count);
        if (((HomeTabHostAcitivity) getParent()).drawerOpen)
            ((HomeTabHostAcitivity) getParent()).loadUnreadMessages();
    }

    /**
     * Posts to the UI thread so it can be called from any thread; it skips the dismiss while the
     * activity is finishing and relies on loadingDialog having been created by onFontSizeChanged.
     */
    public void dismissLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });

    }

    @Override
    public Handler getHandler() {
        return msgHandler;
    }

    /**
     * Posts code 0 and then code 6 to the same handler, so the search re-runs before the title is
     * updated for the network state.
     */
    @Override
    public void refreshList() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                msgHandler.sendEmptyMessage(0);
                msgHandler.sendEmptyMessage(6);
            }
        }).start();
    }

    /**
     * Sets the pattern that the shared highlighter marks in list items.
     */
    @Override
    public void setSearchKeyword(String keyword) {
        highlighter.setPattern(keyword);
    }

    @Override
    public void clearOtherCount() {
        UserHeadUtil.showUserHead(headImage);
    }

    /**
     * Removing before sending leaves at most one pending advance, so repeated calls do not speed
     * up the carousel.
     */
    public void scheduleBannerScroll() {
        bannerHandler.removeMessages(0);
        bannerHandler.sendEmptyMessageDelayed(0, 5 * 1000);
    }

    /**
     * Called from every onResume with the model's banners. A non-empty list gets a new adapter and
     * restarts at the first banner; null or empty hides the banner area and stops auto-advance.
     */
    public void setBannerList(List bannerList) {

        if (bannerList != null && !bannerList.isEmpty()) {
            bannerAdapter = new BannerLoopPlayAdapter(this);
            // While the adapter is swapped and the position jumps, this listener consumes every
            // touch; it is replaced below by one that lets the pager handle touches again.
            bannerPager.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            bannerPager.setAdapter(bannerAdapter);
            bannerAdapter.setBanners(bannerList);
            // start near the middle of the virtual page range so the loop can scroll both ways
            int pagerCurrentIndex = 1073741823 / bannerList.size();
            // Rounding down to a multiple of the size makes the start position map to banner 0;
            // with 4 banners, 1073741823 / 4 = 268435455 and ×4 gives 1073741820, whose remainder
            // mod 4 is 0.
            pagerCurrentIndex = pagerCurrentIndex * bannerList.size();
            bannerPager.setCurrentItem(pagerCurrentIndex);

            // A single banner shows no indicator; with two or more, the circle indicator stays
            // laid out but invisible and the custom bars are drawn instead.
            if (bannerList.size() == 1) {
                bannerIndicator.setVisibility(View.GONE);
                indicatorContainer.setVisibility(View.GONE);
            } else {
                bannerIndicator.setVisibility(View.INVISIBLE);
                bannerIndicator.notifyDataSetChanged();
                indicatorContainer.setVisibility(View.VISIBLE);
                buildBannerIndicator(bannerList.size());
            }
            // Restores normal touch handling now that the adapter and start page are set.
            bannerPager.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        } else {
            // Cancels any queued advance so the handler does not keep moving a hidden pager.
            topBannerArea.setVisibility(View.GONE);
            bannerIndicator.setVisibility(View.GONE);
            bannerHandler.removeMessages(0);
        }
    }

    /**
     * Handles only the scan started from the pop-up menu with request code 0, and only when it
     * succeeded and returned data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 0 && resultCode == RESULT_OK && intent != null) {
            String result = intent.getStringExtra("result");

             // Passes the scanned text to QRCodeDecodeTask, with this activity as both context and
             // request view; no reference to the task is kept.
             QRCodeDecodeTask qrCodeDecodeTask = new QRCodeDecodeTask(result, this, this);
        }
    }

    /**
     * Order matters: the language is applied before super.onCreate, views are built before the
     * presenter searches on the search box text, and the notifier is registered last, to be
     * unregistered in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        VWeChatApplication.applySavedLanguage(this);
        super.onCreate(savedInstanceState);

        LogFileUtil.getInstance().writeOnCreateMessageLog("MSGlistactivity oncreate start");

        // The font-change path doubles as the initial layout inflation and view setup.
        onFontSizeChanged(); // init views


        fontScalePresenter = new FontSizeScalePresenterImpl(this);
        fontScalePresenter.register();
        msgListPresenter = new MsgListPresenter(this);
        msgListPresenter.init();
        msgListPresenter.clearPortraits();
        MsgListPresenter mp = msgListPresenter;
        // The pinned-conversation IDs are stored in the presenter's shared preferences under the
        // member ID, defaulting to an empty string; they are handed back to the presenter before
        // the first search.
        String topIdsString = mp.getSharedPrefs().getString(LoginUtil.getMemberID(this), "");
        msgListPresenter.saveTopIds(topIdsString);
        LogFileUtil.getInstance().writeOnCreateMessageLog("MSGlistactivity search from oncreate + keyword: " + searchLayout.getText().toString());
        // The first search uses the box's current text, and its results reach the list through the
        // code-8 message.
        msgListPresenter.search(searchLayout.getText().toString());
        ChatOp.getInstance(this).mapThreadClear();
        msgListPresenter.registerNotifier();

        LogFileUtil.getInstance().writeOnCreateMessageLog("MSGlistactivity oncreate end");
    }

    /**
     * Pending banner advances are removed before teardown so none runs against a destroyed
     * activity; the presenters are null-checked because onCreate may not have reached them.
     */
    @Override
    protected void onDestroy() {
        bannerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();

        if (msgListPresenter != null)
            msgListPresenter.unregisterNotifier();

        if (fontScalePresenter != null)
            fontScalePresenter.unregister();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Back first leaves search mode or closes the menu. Otherwise it broadcasts close type
            // 2 on the "com.bramero.vwechat.V1" action.
            if (popupWindow.isShowing() || imTopBar.getVisibility() == View.GONE) {
                imTopBar.setVisibility(View.VISIBLE);
                imTopBar2.setVisibility(View.GONE);
                LogFileUtil.getInstance().writeOnCreateMessageLog("MSGlistactivity search from keycode_back");
                msgListPresenter.search("");
                popupWindow.dismiss();
            } else {
                LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
                Intent closeIntent = new Intent("com.bramero.vwechat.V1");
                closeIntent.putExtra("type", 2);
                lbm.sendBroadcast(closeIntent);
            }
            // Consumes the first back press in both branches. Key repeats and all other keys
            // return false without calling super, so the activity's default key handling never
            // runs from here.
            return true;
        }

        return false;
    }

    /**
     * Returning to the screen reloads the pinned IDs before refreshing, so the re-run search sorts
     * with current data.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        msgListPresenter.loadTopIds();
        refreshList();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume records 1 as the last click, registers voice calling if that is not done
        // yet, reloads the banners and unlocks the parent's drawer.
        CommonReq.getInstance(this).putLastClick(1);

        if (!CommonReq.getInstance(this).isRegistDHHY()) {
            CommonReq.getInstance(this).requestRegVoip();
        }

        setBannerList(BannerModel.getInstance().getBannerBeens(3));
        CommonReq.getInstance(this).requestCheckIsJiangsuNum();
        ((HomeTabHostAcitivity) getParent()).setDrawerLocked(false);
    }

    void startLoadingAnimation() {
        loadingAnimation.start();
        loadingImage.setVisibility(View.VISIBLE);
    }

    void showConnecting() {
        startLoadingAnimation();
        titleText.setText(getString(R.string.connecting));
    }

    void showNormalTitle() {
        stopLoadingAnimation();
        titleText.setText(getResources().getString(R.string.message_title));
    }

    /**
     * Creates the dialog if needed and shows it unless the activity is finishing; unlike
     * dismissLoadingDialog it does not post to the UI thread, so callers must already be on it.
     */
    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, com.bramero.vwechat.R.style.dialogNeed, "正在努力加载.....");

        }
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    /**
     * Stops the spinner and appends "(未连接)" to the app name in the title.
     */
    void showOffline() {
        stopLoadingAnimation();
        titleText.setText(getResources().getString(R.string.app_name) + "(未连接)");
    }

    /**
     * Posts to the UI thread, so background code can call it; each call builds and shows a new
     * prompt dialog with a single OK button.
     */
    public void showAlertDialog(final CharSequence message) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                new MyAlertDialog.Builder(MsgListActivity.this).setTitle(getString(R.string.common_prompt))
                        .setMessage(message).setPositiveButton(getString(R.string.ok), null).show();
            }
        });
    }

    @Override
    public MsgListActivity getContext() {
        return MsgListActivity.this;
    }

    /**
     * Builds the customer-service URL from the cached "sysUrl" base, the fixed path, and the
     * user's phone number and member ID as query parameters, then opens it in
     * UnifiedBrowserActivity.
     */
    class CustomerServiceThread extends Thread {
        @Override
        public void run() {
            // Also stores the cache instance in the activity's cache field; the field is written
            // here, off the main thread.
            cache = ACache.get(MsgListActivity.this);
            String urli = cache.getAsString("sysUrl");

            StringBuffer sbUrl = new StringBuffer();
            sbUrl.append( urli).append(customerServicePath).append("&FromUserTelNum=")
                    .append(LoginUtil.getLN()).append("&FromUserId=")
                    .append(LoginUtil.getMemberID(MsgListActivity.this));

            Intent aisIntent = new Intent(MsgListActivity.this, UnifiedBrowserActivity.class);
            aisIntent.putExtra("url", sbUrl.toString());
            startActivity(aisIntent);
        }
    }

    /**
     * Each message moves the pager one page forward. The resulting onPageSelected schedules the
     * next message, which keeps the loop running until onDestroy or an empty banner list clears
     * the queue.
     */
    Handler bannerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1);
            return false;
        }
    });
}
