/*
 * Runs the address-book tab shown inside a HomeTabHostAcitivity parent. It shows a top bar, an
 * auto-advancing looping banner, an enterprise department list and a collapsible list of common
 * contacts. onCreate creates AddressBookPresenter before onFontSizeChanged, which builds the whole
 * UI and runs again to rebuild it when the font scale changes. The presenter reports back through
 * showContacts, showSearchResults and onResultState, each of which posts its work to the UI
 * thread. Broadcasts, EventBus Integer events and a Handler drive refreshes, the avatar, unread
 * dots, the new-member reminder popup, contact detail and deletion, and banner paging.
 */
package com.bramero.vwechat.ui.contact;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.adapters.FastItemAdapter;
import com.bramero.library_tbs.view.UnifiedBrowserActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.addressbook.view.UpdateAddressBookDilog;
import com.bramero.vwechat.contact.chatgroup.view.MyGroupActivity;
import com.bramero.vwechat.contact.personaldetail.view.PersonalDetailActivity;
import com.bramero.vwechat.font.presenter.FontSizeScalePresenter;
import com.bramero.vwechat.font.presenter.FontSizeScalePresenterImpl;
import com.bramero.vwechat.font.view.FontSizeScaleView;
import com.bramero.vwechat.managecompany.view.impl.LocalContactActivity;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.contact.bean.PickMode;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.im.workplatform.adapter.BannerLoopPlayAdapter;
import com.bramero.vwechat.ui.im.workplatform.model.BannerModel;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.ui.password.JudgeIsLoginOrRegister;
import com.bramero.vwechat.util.Nulls;
import com.bramero.vwechat.util.PhoneRightsUtils;
import com.bramero.vwechat.view.CirclePageIndicator;
import com.bramero.vwechat.view.UserHeadUtil;
import com.bramero.vwechat.work.until.OnOffViewPager;
import com.rennodor.utils.DensityUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import java8.util.function.Function;
import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

/**
 * 通讯录界面
 */
public class AddressBookActivity extends FragmentActivity implements IAddressBookView, View.OnClickListener,
        FontSizeScaleView {

    /**
     * Created anew for each non-empty banner list in setBannerData. Its getRealCount gives the
     * number of real banners that the page-change listener and the indicator pager use for modulo
     * arithmetic.
     */
    private BannerLoopPlayAdapter bannerAdapter;

    private OnOffViewPager bannerViewPager;

    private CirclePageIndicator pageIndicator;

    private LinearLayout indicatorLayout;

    private AddressBookPresenter presenter;

    private View topAreaView;

    /**
     * Index of the current real banner, from 0 up to the banner count minus 1. onPageSelected sets
     * it from the pager position, and buildIndicators uses it to choose which dot to highlight.
     */
    private int bannerPosition = 0;

    private FastItemAdapter enterpriseAdapter;
    private FastItemAdapter<CommonContactItem> contactAdapter;
    private PopupWindow remindPopup;
    private RecyclerView contactList;
    private RecyclerView enterpriseList;
    private NestedScrollView scrollView;

    /**
     * Set in onFontSizeChanged so that screenWidth is known before initRemindPopup computes
     * remindOffsetX from it.
     */
    private WindowManager windowManager;
    private int screenWidth;
    /**
     * Horizontal pixel offset for showing the reminder popup under the head view, so the popup
     * sits near the right edge of the screen.
     */
    private int remindOffsetX;
    private View remindView;

    /**
     * Built with this activity as its view. onCreate registers it and onDestroy unregisters it.
     */
    private final FontSizeScalePresenter fontScalePresenter = new FontSizeScalePresenterImpl(this);

    /**
     * Handles broadcasts for the two actions registered in onCreate. The "type" extra selects the
     * action, and any type not listed, including the default 0 when the extra is missing, is
     * ignored.
     */
    private final BroadcastReceiver typeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Type 1004 reloads contacts. Types 17 and 19 reload the avatar. Types 17 and 18
            // update the unread dot with "otherCount", which falls back to -1 when the extra is
            // absent.
            int type = intent.getIntExtra("type", 0);
            switch (type) {
                case 1004:
                    refreshContacts();
                    break;
                case 17:
                    // The getParent casts below assume this activity runs inside a
                    // HomeTabHostAcitivity.
                    UserHeadUtil.loadUserHead((ImageView) findViewObject(R.id.top_bar_head_iv));
                    ((HomeTabHostAcitivity) getParent()).showOtherUnreadDot((TextView) findViewObject(R.id.unread_tv),
                            intent.getIntExtra("otherCount", -1));
                    break;
                case 18:
                    ((HomeTabHostAcitivity) getParent()).showOtherUnreadDot((TextView) findViewObject(R.id.unread_tv),
                            intent.getIntExtra("otherCount", -1));
                    break;
                case 19:
                    UserHeadUtil.loadUserHead((ImageView) findViewObject(R.id.top_bar_head_iv));
                    break;
            }
        }
    };

    /**
     * 通讯录有新成员时显示或隐藏提醒气泡
     */
    private final BroadcastReceiver hasNewReceiver = new BroadcastReceiver() {

        // Registered through LocalBroadcastManager, so it only receives in-process broadcasts for
        // the action it filters on.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("AddressBook_HasNew")) {
                String isHasNew = intent.getStringExtra("isHasNew");
                // The popup appears only when the extra is exactly "true" and the parent tab host
                // is on tab index 1. In every other case the popup is dismissed if it is showing.
                int currentTab = ((HomeTabHostAcitivity) getParent()).getCurrentTab();
                if (isHasNew != null && isHasNew.equals("true") && currentTab == 1) {
                    remindPopup.showAsDropDown(findViewById(R.id.rlhead), remindOffsetX, 2);
                } else {
                    if (remindPopup.isShowing()) {
                        remindPopup.dismiss();
                    }
                }
            }
        }
    };

    /**
     * Drives the banner's auto-advance timer. While the user drags, the pending advance message is
     * dropped; when the pager settles or goes idle, an advance is scheduled 5000 ms later.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                case ViewPager.SCROLL_STATE_SETTLING:
                    bannerHandler.sendEmptyMessageDelayed(0, 5000);
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    bannerHandler.removeMessages(0);
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Walks three parents up from the pager and tells that ancestor not to intercept
            // touches, so horizontal banner swipes are not taken over by the enclosing scroll
            // container.
            bannerViewPager.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);

        }

        @Override
        public void onPageSelected(int position) {
            // Maps the virtual pager position onto a real banner index. For example, with 3
            // banners, position 1073741825 gives 1073741825 % 3 = 2, so the third dot is
            // highlighted.
            if (position == Integer.MAX_VALUE) {
                return;
            }

            // The indicator pager's count is getRealCount, so the modulo result is always a valid
            // item for it.
            pageIndicator.setCurrentItem(position % bannerAdapter.getRealCount());
            bannerPosition = position % bannerAdapter.getRealCount();

            int childCount = indicatorLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = indicatorLayout.getChildAt(i);
                if (i == position % bannerAdapter.getRealCount()) {
                    childAt.setBackgroundResource(R.drawable.rectangle_l);
                } else {
                    childAt.setBackgroundResource(R.drawable.rectangle_h);
                }
            }

            // Selecting a page, whether by a swipe or by the handler, resets the countdown so the
            // next automatic advance comes a full 5000 ms later.
            restartBannerTimer();
        }
    };


    /**
     * 打开我的群组
     */
    private void openGroupList() {
        MyGroupActivity.start(this);
    }

    /**
     * 启动本地通讯录
     */
    private void openLocalContacts() {
        Intent intent = new Intent(this, LocalContactActivity.class);
        startActivity(intent);
    }

    /**
     * Used by the toolbar_page click case before that case sends its log request.
     */
    private void emptyAction() {
    }

    /**
     * Returns findViewById as an Object so callers can cast it to TextView or ImageView directly.
     */
    private Object findViewObject(int id) {
        return findViewById(id);
    }

    private View findView(int id) {
        return findViewById(id);
    }

    /**
     * The null checks bind each adapter only once per content view. onFontSizeChanged nulls both
     * adapters first so that new ones attach to the newly inflated RecyclerViews.
     */
    private void initAdapters() {
        if (enterpriseAdapter == null) {
            enterpriseAdapter = new FastItemAdapter();
            // Clicking a department row forwards the item and position to onEnterpriseItemClick.
            // Returning true marks the click as consumed.
            enterpriseAdapter.withOnClickListener(new FastAdapter.OnClickListener<AddressDeptItem>() {
                @Override
                public boolean onClick(View v, IAdapter<AddressDeptItem> adapter, AddressDeptItem item, int position) {
                    onEnterpriseItemClick(item, position);
                    return true;
                }
            });
            enterpriseList.setAdapter(enterpriseAdapter);
        }
        if (contactAdapter == null) {
            contactAdapter = new FastItemAdapter();
            contactList.setAdapter(contactAdapter);
        }
    }

    /**
     * 初始化广告栏
     */
    private void initBanner() {
        Point point = new Point();
        topAreaView = findViewById(R.id.home_top_arousel_area);
        getWindowManager().getDefaultDisplay().getSize(point);
        bannerViewPager = (OnOffViewPager) findViewById(R.id.home_arousel_viewflow);
        indicatorLayout = (LinearLayout) findViewById(R.id.ll_new_second_Indicator);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        // A view-less pager whose only role is to give CirclePageIndicator a page count. That
        // count is read from bannerAdapter when asked, so it is 0 until banners are set.
        ViewPager indicatorPager = new ViewPager(this);
        indicatorPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return bannerAdapter == null ? 0 : bannerAdapter.getRealCount();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return false;
            }
        });
        // The indicator is bound to the view-less pager above rather than to the real looping
        // banner pager.
        pageIndicator.setViewPager(indicatorPager);

        bannerViewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                bannerViewPager.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        bannerViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                event.getAction();
                return false;
            }
        });


        // Paging and auto-advance logic lives in pageChangeListener. Nothing advances until
        // restartBannerTimer or a scroll-state change posts the first message.
        bannerViewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Builds the non-focusable, transparent-background reminder bubble. Touches outside the bubble
     * do not dismiss it, so it is shown and hidden only by code.
     */
    private void initRemindPopup() {
        remindView = View.inflate(this, R.layout.address_remind_view, null);
        // Measuring with unspecified specs gives the bubble's natural width, which is used below
        // before the bubble is ever shown.
        remindView.measure(0, 0);
        remindPopup = new PopupWindow(remindView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        remindPopup.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        remindPopup.setFocusable(false);
        remindPopup.setOutsideTouchable(false);
        remindPopup.update();
        // Example: a 1080 px screen and a 200 px bubble give 1080 - 200 - 14 = 866 px to the right
        // of the anchor's left edge.
        remindOffsetX = (screenWidth - remindPopup.getContentView().getMeasuredWidth()) - 14;
    }

    /**
     * Sets which top-bar views are visible, wires their clicks to onClick, sets the title and
     * loads the avatar. It runs again after each setContentView, because the views are new.
     */
    private void initTopBar() {
        findView(R.id.qiyebutton).setVisibility(View.GONE);
        findView(R.id.private1button).setVisibility(View.GONE);
        findView(R.id.ll_topsearch).setVisibility(View.VISIBLE);
        findView(R.id.ll_topimback).setVisibility(View.GONE);
        findView(R.id.ll_upadte).setVisibility(View.GONE);
        findView(R.id.ll_num_tv).setVisibility(View.GONE);
        findView(R.id.top_bar_head_rl).setVisibility(View.VISIBLE);
        findView(R.id.ll_tvUpdate).setVisibility(View.VISIBLE);//手动更新按钮的显示

        findView(R.id.tv_card_holder).setOnClickListener(this);

        findView(R.id.ll_topsearch).setOnClickListener(this);
        findView(R.id.ll_add_team).setOnClickListener(this);
        findView(R.id.fm_member_list).setOnClickListener(this);
        findView(R.id.ll_add_member).setOnClickListener(this);

        TextView titleTv = (TextView) findViewObject(R.id.detail_title);
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText(this.getString(R.string.address_book));

        findView(R.id.ll_manager_comp).setVisibility(View.VISIBLE);

        ImageView headIv = (ImageView) findViewObject(R.id.top_bar_head_iv);
        UserHeadUtil.loadUserHead(headIv);
        // A tap on the avatar is forwarded to the parent tab host's closeDrawer.
        headIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((HomeTabHostAcitivity) getParent()).closeDrawer();
            }
        });
        // The parent tab host fills this unread badge through its own handler.
        TextView unread_tv = (TextView) findViewObject(R.id.unread_tv);
        ((HomeTabHostAcitivity) getParent()).sendUnreadHandlerMessage(unread_tv);

        // Manual refresh: opens the address-book update checking dialog and writes a line to the
        // address log file.
        findView(R.id.ll_tvUpdate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new UpdateAddressBookDilog().showCheckingDialog(AddressBookActivity.this);
                LogFileUtil.getInstance().writeAddressLog("address request-manual_AddressBookActivity");
            }
        });

    }

    /**
     * Both lists disable nested scrolling and item animations so they lay out at full height
     * inside the outer NestedScrollView and scroll with it as one page.
     */
    private void initLists() {
        scrollView = (NestedScrollView) findViewObject(R.id.scroll_view_layout);

        contactList = (RecyclerView) findViewObject(R.id.contact_list);
        contactList.setItemAnimator(null);
        contactList.setLayoutManager(new LinearLayoutManager(this));
        contactList.setNestedScrollingEnabled(false);

        enterpriseList = (RecyclerView) findViewObject(R.id.enterprise_list);
        enterpriseList.setItemAnimator(null);
        enterpriseList.setLayoutManager(new LinearLayoutManager(this));
        enterpriseList.setNestedScrollingEnabled(false);

        findView(R.id.search_tv).setOnClickListener(this);
        findView(R.id.img_voice).setOnClickListener(this);

        findView(R.id.toolbar_tel).setOnClickListener(this);
        findView(R.id.toolbar_group).setOnClickListener(this);

        findView(R.id.contact_head_layout).setOnClickListener(this);
        findView(R.id.contact_head_layout1).setOnClickListener(this);
        findView(R.id.contact_head_layout2).setOnClickListener(this);

        findView(R.id.contact_add).setOnClickListener(this);
    }

    /**
     * Asks the presenter to refresh, then to load contacts with true. It then makes the
     * common-contact list visible with the up arrow, whatever the load returns.
     */
    private void refreshContacts() {
        presenter.refresh();
        presenter.loadContacts(true);
        expandContactList();
    }

    /**
     * Departments with an employee count of 0 are ignored. Any other count opens a contact search
     * scoped to that department's id.
     */
    private void onEnterpriseItemClick(AddressDeptItem item, int position) {
        if (item.employeeQuantity != 0) {
            ContactsBuilder.startSearch(this, item.data.getId());
        }
    }

    /**
     * 动态生成Banner的指示点
     *
     * @param count 指示点个数
     */
    private void buildIndicators(int count) {
        // Rebuilds the dot row from scratch. Each dot is 15 dp wide, and every dot after the first
        // has a 9 dp left margin.
        indicatorLayout.removeAllViews();
        for (int i = 0; i < count; i++) {
            View view = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    DensityUtils.dp2px(this, 15), LinearLayout.LayoutParams.MATCH_PARENT);
            if (i != 0) {
                params.leftMargin = DensityUtils.dp2px(this, 9);
            }
            view.setLayoutParams(params);
            view.setBackgroundResource(R.drawable.rectangle_h);
            indicatorLayout.addView(view);
        }
        // Highlights the dot for the current banner. This relies on bannerPosition being below
        // count, because getChildAt returns null for an index past the end.
        indicatorLayout.getChildAt(bannerPosition).setBackgroundResource(R.drawable.rectangle_l);
    }

    /**
     * Opens the common-contact section on the UI thread, so presenter callbacks from other threads
     * can call it.
     */
    private void expandContactList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                contactList.setVisibility(View.VISIBLE);
                findView(R.id.common_contact_divider).setVisibility(View.VISIBLE);
                ((ImageView) findView(R.id.contact_arrow)).setImageResource(R.drawable.arrow_up);
            }
        });
    }

    /**
     * Switches search-all off for the picker; onResume switches it back on. The current common
     * contacts are passed in as already selected, so the picker starts with them checked.
     */
    private void openAddContacts() {
        LoginUtil.putIsSearchAll(false);
        // Collects the ids in adapter order. An empty adapter gives an empty list.
        List<String> selectedIds = StreamSupport.stream(contactAdapter.getAdapterItems())
                .map(new Function<CommonContactItem, String>() {
                    @Override
                    public String apply(CommonContactItem commonContactItem) {
                        return commonContactItem.data.getId();
                    }
                })
                .collect(Collectors.toList());
        // Configures the contact picker with fixed flag values, a search-history tag, the corp ID
        // as keyword, a custom item provider and a callback.
        ContactsBuilder builder = new ContactsBuilder()
                .addFlag(2)
                .addFlag(16)
                .addFlag(64)
                .setTag("search_history_contacts")
                .setKeyword(LoginUtil.getCorpID())
                .setSelectedMembers(selectedIds)
                .setItemProvider(new ContactsItemProviderImpl() {
                    // Marks the picker row for the logged-in member with setDisNeedSelf(true); all
                    // other rows are left as created.
                    @Override
                    public ContactItem createItem(WeixinInfo memberid, PickMode mode) {
                        ContactItem item = new ContactItem(memberid, mode);
                        String myselfId = LoginUtil.getMemberID();
                        if (memberid.getId().equals(myselfId)) {
                            item.setDisNeedSelf(true);
                        }
                        return item;
                    }
                })
                .setCallback(new ContactCallback.ContactCallbackImpl() {
                    // Keeps the current member out of the picker's list by comparing ids with the
                    // logged-in member id.
                    @Override
                    public boolean acceptInList(WeixinInfo memberid, List<WeixinInfo> list) {
                        return !memberid.getId().equals(LoginUtil.getMemberID(null));
                    }

                    @Override
                    public boolean waitAndCountDown(List<WeixinInfo> result, CountDownLatch countDownLatch) {
                        List<String> list = StreamSupport.stream(result)
                                .map(new Function<WeixinInfo, String>() {
                                    @Override
                                    public String apply(WeixinInfo weixinInfo) {
                                        return weixinInfo.getId();
                                    }
                                }).collect(Collectors.toList());
                        presenter.syncContacts(list);
                        expandContactList();
                        return super.waitAndCountDown(result, countDownLatch);
                    }
                });
        // Opening the picker needs this activity as the context.
        builder.start(this);
    }

    /**
     * 设置跑马灯所要显示的数据
     *
     * @param banners 待显示数据
     */
    public void setBannerData(final List banners) {
        // An empty or null list hides the banner area and indicator and cancels any pending
        // auto-advance, so the handler does not page an empty pager.
        if (banners == null || banners.isEmpty()) {
            topAreaView.setVisibility(View.GONE);
            pageIndicator.setVisibility(View.GONE);
            bannerHandler.removeMessages(0);
        } else {
            // A fresh adapter is created for each call, so setting banners again replaces the
            // previous set.
            bannerAdapter = new BannerLoopPlayAdapter(this);
            bannerViewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            bannerViewPager.setAdapter(bannerAdapter);
            bannerAdapter.setBanners(banners);
            // Starts near the middle of the virtual range, on a multiple of the banner count, so
            // the first shown page is real index 0. Example: 4 banners give 1073741823 / 4 * 4 =
            // 1073741820, and 1073741820 % 4 = 0.
            bannerViewPager.setCurrentItem(1073741823 / banners.size() * banners.size());
            topAreaView.setVisibility(View.VISIBLE);
            // A single banner needs no dots. With two or more, the circle indicator is kept
            // INVISIBLE, so it still takes its space, and the custom dot row is shown instead.
            if (banners.size() == 1) {
                pageIndicator.setVisibility(View.GONE);
                indicatorLayout.setVisibility(View.GONE);
            } else {
                pageIndicator.setVisibility(View.INVISIBLE);
                pageIndicator.notifyDataSetChanged();
                indicatorLayout.setVisibility(View.VISIBLE);
                buildIndicators(banners.size());
            }
            // After setup, the pager's touch listener returns false, so touches reach the pager
            // again and the user can swipe.
            bannerViewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        }
    }

    /**
     * Opening or closing the common-contact section does nothing while the adapter is empty.
     */
    public void toggleContactList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (contactAdapter.getAdapterItemCount() <= 0) {
                    return;
                }
                ImageView contactArrow = (ImageView) findViewObject(R.id.contact_arrow);
                if (contactList.getVisibility() == View.VISIBLE) {
                    contactList.setVisibility(View.GONE);
                    findView(R.id.common_contact_divider).setVisibility(View.GONE);
                    contactArrow.setImageResource(R.drawable.arrow_down);
                } else {
                    contactList.setVisibility(View.VISIBLE);
                    findView(R.id.common_contact_divider).setVisibility(View.VISIBLE);
                    // Scroll target that places the contact header about mid-screen. Example: 100
                    // + 2 + 600 + 80 - 1200 / 2 = 182 px. These are heights measured at the last
                    // layout pass.
                    final int to = (findViewById(R.id.toolbar_layout_all).getMeasuredHeight()
                            + findViewById(R.id.ll_line).getMeasuredHeight()
                            + findViewById(R.id.enterprise_list).getMeasuredHeight()
                            + findViewById(R.id.contact_head_layout).getMeasuredHeight()
                            - findViewById(R.id.scroll_view_layout).getMeasuredHeight() / 2);
                    contactArrow.setImageResource(R.drawable.arrow_up);
                    // The 200 ms delay lets the newly visible list lay out before the smooth
                    // scroll starts.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.smoothScrollTo(0, to);
                        }
                    }, 200);
                }
            }
        });
    }

    @Override
    public void onFontSizeChanged() {
        // Re-inflates the layout. Every reference to a view in it must be looked up again, so the
        // init methods below are rerun in order: top bar and lists come before the adapters that
        // attach to them.
        setContentView(R.layout.address_book);
        windowManager = ((WindowManager) getSystemService(WINDOW_SERVICE));
        screenWidth = windowManager.getDefaultDisplay().getWidth();

        initTopBar();
        initLists();
        // 对广告栏进行初始化
        initBanner();

        // Dropping the old adapters forces initAdapters to create new ones and attach them to the
        // new RecyclerViews.
        enterpriseAdapter = null;
        contactAdapter = null;
        initAdapters();

        // Needs the presenter, which is why onCreate creates the presenter before calling this
        // method.
        refreshContacts();

        // 初始化气泡
        initRemindPopup();
        // 获取广告栏数据
        List bannerList = BannerModel.getInstance().getBannerBeens(2);
        // Reads banners with argument 2 from the BannerModel singleton and hands them to
        // setBannerData, which shows or hides the banner area.
        setBannerData(bannerList);
    }

    @Override
    public void onResultState(final int position, final boolean expanded) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Expands or collapses the department row at the given position on the UI thread.
                // The request is skipped when the list is empty.
                if (enterpriseAdapter.getAdapterItemCount() <= 0) {
                    return;
                }
                if (expanded) {
                    enterpriseAdapter.expand(position, true);
                } else {
                    enterpriseAdapter.collapse(position, true);
                }
            }
        });
    }

    @Override
    public void showContacts(final List contacts) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                enterpriseAdapter.setNewList(contacts);
            }
        });
    }

    @Override
    public void showSearchResults(final List<CommonContactItem> results) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null or empty result hides and clears the common-contact section. A non-empty
                // result replaces the items but leaves visibility unchanged.
                if (Nulls.isEmpty(results)) {
                    ((ImageView) findViewObject(R.id.contact_arrow)).setImageResource(R.drawable.arrow_down);
                    findView(R.id.common_contact_divider).setVisibility(View.GONE);
                    if (contactList != null) {
                        contactList.setVisibility(View.GONE);
                    }
                    if (contactAdapter != null) {
                        contactAdapter.clear();
                    }
                } else {
                    contactAdapter.setNewList(results);
                }
            }
        });
    }

    /**
     * Set by onLoadingStart and dismissed by onLoadingStop. Each openSsoPage call replaces the
     * reference with a new dialog.
     */
    LoadingDialog loadingDialog;

    /**
     * Requests an H5 single-sign-on token for the given page type, using the login number from
     * LoginUtil. The loading dialog brackets the request, a failure shows a toast on the UI
     * thread, and success opens the returned URL in UnifiedBrowserActivity with the right-side
     * control hidden.
     */
    void openSsoPage(int type) {
        CommonReq.getInstance(this).reqH5SSOToken(type, LoginUtil.getLN(), new CommonReq.ResultCallbackMore() {
            @Override
            public void onError(int code) {
                runOnUiThread(() -> showRequestFailed());
            }

            private void showRequestFailed() {
                Toast.makeText(AddressBookActivity.this, getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int code, String openUrl, String appName) {
                Intent intent = new Intent(AddressBookActivity.this, UnifiedBrowserActivity.class);
                intent.putExtra("url", openUrl);
                intent.putExtra("app_name", appName);
                intent.putExtra("hideRight", true);
                startActivity(intent);
            }

            @Override
            public void onLoadingStart() {
                loadingDialog = new LoadingDialog(AddressBookActivity.this, R.style.dialogNeed, AddressBookActivity.this.getString(R.string.loading_please_wait));
                loadingDialog.show();
            }

            @Override
            public void onLoadingStop() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // Routes clicks from the views that registered this activity as their listener. Ids that
        // no case matches are ignored.
        switch (view.getId()) {
            case R.id.toolbar_page:
                emptyAction();
                CommonReq.getInstance(AddressBookActivity.this.getContext()).reqLogIntf("19");
                break;
            case R.id.contact_head_layout1:
                openGroupList();
                break;
            case R.id.ll_add_team:
                Intent intent = new Intent(this, JudgeIsLoginOrRegister.class);
                intent.putExtra("telNum", LoginUtil.getLN());
                intent.putExtra("isRegist", false);
                intent.putExtra("isLogin", true);
                startActivity(intent);
                break;
            case R.id.fm_member_list:
                openSsoPage(3);
                break;
            case R.id.ll_add_member:
                openSsoPage(6);
                break;
            case R.id.img_voice:
                AddressSearchActivity.startWithVoice(this, true);
                break;
            case R.id.contact_head_layout2:
                // The local-contact screen opens only if the permission check passes, while the
                // log request is sent either way.
                if (PhoneRightsUtils.checkContactsPermission(HomeTabHostAcitivity.instance)) {
                    openLocalContacts();
                }
                CommonReq.getInstance(AddressBookActivity.this.getContext()).reqLogIntf("18");
                break;
            case R.id.ll_topsearch:
                AddressSearchActivity.start(this);
                break;
            case R.id.contact_head_layout:
                toggleContactList();
                break;
            case R.id.contact_add:
                openAddContacts();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Applies the saved language before super.onCreate, so resources loaded from here on use
        // it.
        VWeChatApplication.applySavedLanguage(this);
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bramero.WeixinAddressActivity");
        intentFilter.addAction("com.bramero.vwechat.V2");
        // From API 33, a receiver registered in code must declare whether it is exported;
        // RECEIVER_EXPORTED lets broadcasts sent by other apps reach it.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(typeReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(typeReceiver, intentFilter);
        }
        // The reminder receiver uses local broadcasts, so only senders in this process can reach
        // it.
        LocalBroadcastManager.getInstance(this).registerReceiver(hasNewReceiver, new IntentFilter("AddressBook_HasNew"));

        // Must exist before onFontSizeChanged, because that method calls refreshContacts, which
        // uses the presenter.
        presenter = new AddressBookPresenter(this);
        onFontSizeChanged();
        fontScalePresenter.register();
    }

    @Override
    protected void onDestroy() {
        // Both receivers and the pending banner messages are removed before teardown, so no
        // callback touches views of a destroyed activity.
        unregisterReceiver(typeReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(hasNewReceiver);
        bannerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
        }
        if (enterpriseAdapter != null) {
            enterpriseAdapter.clear();
        }
        if (contactAdapter != null) {
            contactAdapter.clear();
        }
        if (fontScalePresenter != null) {
            fontScalePresenter.unregister();
        }
    }

    /**
     * 0x40000000 位表示打开详情，0x80000000 位表示删除，其余位为常用联系人列表中的位置
     */
    @Subscribe
    @NotProguard
    public void onEventMainThread(Integer msg) {
        // Bit 0x40000000 is checked first, so a value with both flag bits set opens details.
        // Examples: 0x40000003 opens the contact at position 3, and 0x80000005 deletes
        // position 5. Positions must stay below 0x40000000, or they overlap the flag bits.
        if ((msg & 0x40000000) != 0) {
            // Clears only the detail bit before the bounds check. Positions at or beyond the item
            // count are ignored.
            int position = msg & ~0x40000000;
            if (position >= contactAdapter.getAdapterItemCount()) {
                return;
            }
            CommonContactItem item = contactAdapter.getAdapterItem(position);
            if (item == null) {
                return;
            }
            PersonalDetailActivity.launch(this, item.data.getId());
        } else if ((msg & 0x80000000) != 0) {
            int position = msg & ~0x80000000;
            if (position >= contactAdapter.getAdapterItemCount()) {
                return;
            }
            CommonContactItem item = contactAdapter.getAdapterItem(position);
            if (item == null) {
                return;
            }

            // The dialog is created here but shown only after the worker thread starts.
            final LoadingDialog progressDialog = new LoadingDialog(this, R.style.dialogNeed, getString(R.string.deleting));
            // The presenter call runs off the main thread. Its result is posted back to the main
            // looper, so the adapter and the dialog are touched on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The presenter's addContact is called with the contact's id, and its boolean
                    // result is treated as whether the deletion succeeded.
                    final boolean deleted = presenter.addContact(item.data.getId());
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // On success, the item is removed at the captured position. When that
                            // leaves no items, showSearchResults(null) hides the section.
                            if (deleted) {
                                contactAdapter.remove(position);
                                if (contactAdapter.getAdapterItemCount() == 0) {
                                    showSearchResults(null);
                                }
                            } else {
                                Toast.makeText(AddressBookActivity.this, getString(R.string.delete_failed_retry), Toast.LENGTH_SHORT).show();
                            }
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    });
                }
            }).start();
            // This runs within the same main-thread message that started the thread, so show()
            // comes before the posted dismiss can run.
            progressDialog.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press is consumed and becomes a local broadcast with type 2, so this
        // activity does not finish on its own. Repeated key events fall through to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            Intent intent = new Intent("com.bramero.vwechat.V1");
            intent.putExtra("type", 2);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Hides the bubble when leaving the screen; onResume decides again whether to show it.
        if (remindPopup.isShowing()) {
            remindPopup.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 获取新用户数量
        CommonReq.getInstance(this).reqNewUserCount(new CommonReq.ResultCallbackInt() {
            // The count comes back on a callback, so each UI change is posted with runOnUiThread.
            @Override
            public void onSuccess(int resultCode, final int count) {
                runOnUiThread(() -> showNewUserCount(count));
            }

            @Override
            public void onError(int errorCode) {
                runOnUiThread(() -> hideNewUserCount());
            }

            private void hideNewUserCount() {
                findView(R.id.ll_num_tv).setVisibility(View.GONE);
            }

            private void showNewUserCount(int count) {
                // Counts above zero are shown and capped at "99". For example, 150 shows "99" and
                // 42 shows "42", while 0 or less hides the badge.
                if (count > 0) {
                    findView(R.id.ll_num_tv).setVisibility(View.VISIBLE);
                    ((TextView) findView(R.id.ll_num_tv)).setText((count < 99 ? (count + "") : "99"));
                } else {
                    findView(R.id.ll_num_tv).setVisibility(View.GONE);
                }
            }
        });

        // Records 2 as the last click, turns search-all back on after openAddContacts turned it
        // off, and reloads contacts with false.
        CommonReq.getInstance(this).putLastClick(2);
        LoginUtil.putIsSearchAll(true);
        presenter.loadContacts(false);
        // Moves focus onto the divider line view.
        View ll_line = findViewById(R.id.ll_line);
        ll_line.setFocusable(true);
        ll_line.setFocusableInTouchMode(true);
        ll_line.requestFocus();

        // The check request is sent only while isJiangsuNum reports false.
        if (!CommonReq.getInstance(this).isJiangsuNum()) {
            CommonReq.getInstance(this).requestCheckIsJiangsuNum();
        }
        View headView = findViewById(R.id.rlhead);

        // The cached flag is read now, and the popup decision waits until the head view is
        // attached and laid out, because showAsDropDown needs an anchor inside a window.
        String hasNew = ACache.create().getAsString("AddressBook_HasNew");
        headView.post(new Runnable() {
            @Override
            public void run() {
                if (hasNew != null && hasNew.equals("true")) {
                    remindPopup.showAsDropDown(headView, remindOffsetX, 2);
                } else {
                    if (remindPopup.isShowing()) {
                        remindPopup.dismiss();
                    }
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus delivers onEventMainThread only between onStart and onStop, so contact events
        // arrive only while the screen is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Cancels any pending advance before scheduling a new one, so only this 5000 ms delay stays
     * pending.
     */
    public void restartBannerTimer() {
        bannerHandler.removeMessages(0);
        bannerHandler.sendEmptyMessageDelayed(0, 5000);
    }

    /**
     * Created in a field initializer on the main thread, so it runs on the main looper. Any
     * message moves the banner one page forward, and the resulting onPageSelected schedules the
     * next advance.
     */
    Handler bannerHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Adding 1 to the current virtual position never wraps back visibly, because the start
            // point sits near the middle of the virtual range.
            bannerViewPager.setCurrentItem(bannerViewPager.getCurrentItem() + 1);
            return false;
        }
    });

    @Override
    public Context getContext() {
        return this;
    }
}
