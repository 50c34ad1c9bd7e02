/*
 * Runs the work-platform tab. It shows a looping banner carousel, a paged top grid of built-in and
 * server-supplied apps, and a draggable bottom grid of further apps, plus entry points into the
 * phone-meeting and IP-call flows. GetSquareInfoListTask loads the app list from the SNManage
 * cache or, when that cache is empty, from an encrypted server reply. It sends apps named in
 * topApps to the top pager and the rest to the bottom grid, and merges the results on the UI
 * thread. Pull-to-refresh, the corp-app-list broadcast and WorksEventBus events clear the lists
 * and rerun that task on the single-thread executor. Meeting and IP-call clicks check registration
 * with the server, log into IMS when needed, pick people through selector activities, and report
 * outcomes as numbered messages to mHandler.
 */
package com.bramero.vwechat.ui.im.workplatform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bramero.voipapp.ui.call.CallUtils;
import com.bramero.voipapp.ui.call.ImsUtils;
import com.bramero.voipapp.ui.call.MeetingOL;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.mail.MailBoundActivity;
import com.bramero.vwechat.mail.model.IOnLoadSuccess;
import com.bramero.vwechat.managecompany.utils.HelpHandler;
import com.bramero.vwechat.migushanpao.view.OnItemClick;
import com.bramero.vwechat.migushanpao.view.impl.StepActivity;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.migushanpao.utils.StringUtil;
import com.bramero.vwechat.ui.address.selector.AddressMainSelectorActivity;
import com.bramero.vwechat.ui.address.weixin.PersonSelectorAloneActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.im.announcement.AnnouncementListActivity;
import com.bramero.vwechat.ui.im.announcement.util.AESUtil;
import com.bramero.vwechat.ui.im.serverno.ServiceNoIMActivity;
import com.bramero.vwechat.ui.im.serverno.util.ServiceNoUtil;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.im.work.TaskMainActivity;
import com.bramero.vwechat.ui.im.workCircle.WorkCircleActivity;
import com.bramero.vwechat.ui.im.workCircle.util.WorkSharedPreferences;
import com.bramero.vwechat.ui.im.workplatform.adapter.BannerLoopPlayAdapter;
import com.bramero.vwechat.ui.im.workplatform.adapter.DragAdapter;
import com.bramero.vwechat.ui.im.workplatform.adapter.TopAppAdpter;
import com.bramero.vwechat.ui.im.workplatform.db.SNManage;
import com.bramero.vwechat.ui.im.workplatform.model.BannerModel;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.im.workplatform.model.WorksEventBus;
import com.bramero.vwechat.ui.im.workplatform.util.ApkUtil;
import com.bramero.vwechat.ui.im.workplatform.util.AppSharedPre;
import com.bramero.vwechat.ui.im.workplatform.util.SortSharedPre;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.view.CallMeetingUtil;
import com.bramero.vwechat.view.CirclePageIndicator;
import com.bramero.vwechat.view.DragGrid;
import com.bramero.vwechat.view.VpSwipeRefreshLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作平台
 */
public class WorkGridActivity extends Activity implements OnClickListener, OnItemClick {
    /**
     * One worker thread, so the list-loading tasks submitted with executeOnExecutor run one after
     * another rather than in parallel.
     */
    private ExecutorService singleExec = Executors.newFixedThreadPool(1);
    private Context ctx = this;
    ViewPager topAppPager;
    /**
     * initTopPage replaces this with a fresh adapter, and that adapter is the one bound to the
     * pager.
     */
    private TopAppAdpter topAppAdpter = new TopAppAdpter();
    private CirclePageIndicator topIndicator;
    /**
     * Names of server-supplied apps that go to the top pager instead of the bottom grid;
     * GetSquareInfoListTask matches them by exact name.
     */
    private List<String> topApps = Arrays.asList("投票", "我的客户经理", "移动审批");

    private ViewPager arousel_viewflow;
    private CirclePageIndicator mIndicator;
    private BannerLoopPlayAdapter loopPlayAdapter;
    private DragAdapter mAdapterBottom;
    private LoadingDialog dlgLoad;
    private LoadingDialog dlgLoadIpCall;
    private VpSwipeRefreshLayout swipeRefresh;

    /**
     * Drives the banner auto-scroll: each message moves the carousel one page forward, and
     * startLoop and the scroll-state listener schedule the next message 5 seconds later.
     */
    private Handler mTopHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            arousel_viewflow.setCurrentItem(arousel_viewflow.getCurrentItem() + 1);
        }
    };
    private ImageView mTopHeadIv;
    private TextView mUnreadMsgNumTv;
    private TextView task_warn_icon;

    /**
     * Created on the main thread, so background threads and AsyncTasks post numeric codes here to
     * get toasts, activity launches and list refreshes done on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2: {
                    String receiveStr = "";
                    if (ImsUtils.isLoginIms()) {
                        for (int i = 0; i < receiveList.size(); i++) {
                            // Rebuilds the picked participants from the first two '#' fields of
                            // each entry, each followed by a comma; e.g. entries "A#111#x" and
                            // "B#222#y" give "A#111,B#222,".
                            receiveStr = receiveStr + receiveList.get(i).split("#")[0] + "#"
                                    + receiveList.get(i).split("#")[1] + ",";
                        }
                        MeetingOL.createMeetingOmp(WorkGridActivity.this, AddressMainSelectorActivity.class,
                                LoginUtil.getLN(ctx), receiveStr);
                    }
                    // Outside the login check, so the head icons are updated whether or not the
                    // meeting was created above.
                    CallMeetingUtil.getInstance().addHeadIcon(receiveList);
                    break;
                }
                case 3:
                    Toast.makeText(ctx, "参会人数不能超过8人！", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(ctx, "电话会议登陆失败", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(ctx, "尚未选择参会人员", Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    MeetingOL.createMeetingOmp(WorkGridActivity.this, AddressMainSelectorActivity.class,
                            LoginUtil.getLN(ctx));
                    break;
                case 7: {
                    // Sent from the finally block of GetSquareInfoListTask, so the bottom grid is
                    // redrawn after both successful and failed loads; focus then moves to the
                    // title view.
                    mAdapterBottom.notifyDataSetChanged();
                    View view = findViewById(R.id.title);
                    view.setFocusable(true);
                    view.setFocusableInTouchMode(true);
                    view.requestFocus();
                    break;
                }
                case 10:
                    Toast.makeText(ctx, "IP商务电话登陆失败", Toast.LENGTH_SHORT).show();
                    break;
                case 11: {
                    // IMS is logged in for an IP call: this opens the single-person selector, and
                    // its pick comes back to onActivityResult as request code 123.
                    Intent intent = new Intent(WorkGridActivity.this, PersonSelectorAloneActivity.class);
                    intent.putExtra("isFromVoip", true);
                    startActivityForResult(intent, 123);
                    break;
                }
                case 12: {
                    // Cases 12 to 17 all open CommitRegActivity, for the meeting (vwtIpMeeting) or
                    // the IP-call (vwtIpCall) function, as chosen by requestRegVoip from the
                    // server's response code; 12 and 13 pass msgerror notqiye.
                    Intent intentvoip = new Intent(WorkGridActivity.this, CommitRegActivity.class);
                    intentvoip.putExtra("msgerror", "notqiye");
                    intentvoip.putExtra("voipfuns", "vwtIpMeeting");
                    startActivity(intentvoip);
                    break;
                }
                case 13: {
                    Intent intentvoip = new Intent(WorkGridActivity.this, CommitRegActivity.class);
                    intentvoip.putExtra("msgerror", "notqiye");
                    intentvoip.putExtra("voipfuns", "vwtIpCall");
                    startActivity(intentvoip);
                    break;
                }
                case 14: {
                    // Cases 14 and 15 pass no error extra and wait for a result: 130 continues to
                    // MeetingAbout and 131 to IPCallAbout in onActivityResult.
                    Intent intentvoip = new Intent(WorkGridActivity.this, CommitRegActivity.class);
                    intentvoip.putExtra("voipfuns", "vwtIpMeeting");
                    startActivityForResult(intentvoip, 130);
                    break;
                }
                case 15: {
                    Intent intentvoip = new Intent(WorkGridActivity.this, CommitRegActivity.class);
                    intentvoip.putExtra("voipfuns", "vwtIpCall");
                    startActivityForResult(intentvoip, 131);
                    break;
                }
                case 16: {
                    // Cases 16 and 17 pass msgerror wrongnum.
                    Intent intentvoip = new Intent(WorkGridActivity.this, CommitRegActivity.class);
                    intentvoip.putExtra("msgerror", "wrongnum");
                    intentvoip.putExtra("voipfuns", "vwtIpMeeting");
                    startActivity(intentvoip);
                    break;
                }
                case 17: {
                    Intent intentvoip = new Intent(WorkGridActivity.this, CommitRegActivity.class);
                    intentvoip.putExtra("msgerror", "wrongnum");
                    intentvoip.putExtra("voipfuns", "vwtIpCall");
                    startActivity(intentvoip);
                    break;
                }
                case 18:
                    // Posted by GetSquareInfoListTask right after it queues its merge runnable
                    // with runOnUiThread; both are queued on the main looper in that order, so the
                    // merged top list is ready when this runs.
                    topAppAdpter.setAppList(collectionAppListTop);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Removing pending messages first means repeated calls leave a single pending advance instead
     * of stacking several that would speed up the carousel.
     */
    private void startLoop() {
        mTopHandler.removeMessages(0);
        mTopHandler.sendEmptyMessageDelayed(0, 5000);
    }

    protected ACache mACache;
    /**
     * Head of a chain of help overlays; onCreate attaches the second link.
     */
    private com.bramero.vwechat.managecompany.utils.Handler helpHandler;
    /**
     * Keeps the help chain to the first onResume of this instance.
     */
    private boolean helped;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_grid);
        // Created before initView registers the receivers, because dealReceiveBroadcast reads and
        // writes its flags.
        wsp = new WorkSharedPreferences(this);
        mACache = ACache.get(this);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.status_bar));
        // Moves the refresh spinner's end position 24 dp down from the top.
        swipeRefresh.setProgressViewOffset(false, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        initView();
        initBanner();
        EventBus.getDefault().register(this);
        // Starts from empty bottom lists and only the built-in top apps, so the pager has entries
        // before the server list arrives.
        finalShowBottomList.clear();
        collectionAppListButtom.clear();
        addTopAppStart();
        addTopAppEnd();
        topAppAdpter.setAppList(collectionAppListTop);
        // Monthly free-call time cached under IMS_DURATION. An empty value falls back to 6000, and
        // a non-numeric one such as "abc" throws NumberFormatException, which also leaves 6000.
        String fTime = mACache.getAsString("IMS_DURATION");
        try{
            if (StringUtil.isEmpty(fTime)){
                fTime = "6000";
            }
            freeTime = new Integer(fTime);
        }catch (NumberFormatException e1){
            freeTime = 6000;
        }
        // Checks VoIP registration with the server (request 2301) and, on code 0000, starts the
        // IMS login with this free time.
        startvoiplogin(freeTime);
        // Initial load; false means entries read from the cache are not saved again through
        // savaAppInfo.
        new GetSquareInfoListTask(false).executeOnExecutor(singleExec);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefresh.setRefreshing(true);
                // A refresh always goes to the network and reloads the banners as well;
                // GetSquareInfoListByRefresh.onPostExecute stops the spinner.
                new GetSquareInfoListByRefresh().executeOnExecutor(singleExec);
                loadBanner();
            }
        });
        // Help overlays run as a chain: the operating-platform help comes first, then the
        // application-market help linked after it.
        helpHandler = new HelpHandler("HELP_OPERATIONG_PLATFORM", R.layout.operating_platform_help, this);
        HelpHandler applicationHelp = new HelpHandler("HELP_APPLICATION_MARKET", R.layout.application_market_help, this);
        helpHandler.setNextHandler(applicationHelp);
    }

    private void initBanner() {
        arousel_viewflow = (ViewPager) findViewById(R.id.home_arousel_viewflow);
        Point point = new Point();
        View pageParent = findViewById(R.id.home_top_arousel_area);
        getWindowManager().getDefaultDisplay().getSize(point);
        ViewGroup.LayoutParams params = pageParent.getLayoutParams();
        // The banner area's height is a quarter of the screen width; e.g. a 1080 px wide display
        // gives 270 px.
        params.height = point.x / 4;
        pageParent.setLayoutParams(params);
        loopPlayAdapter = new BannerLoopPlayAdapter(ctx);
        arousel_viewflow.setAdapter(loopPlayAdapter);
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        // A detached ViewPager that exists only to give the indicator a page count equal to
        // getRealSize, the number of distinct banners, rather than the carousel's larger getCount.
        ViewPager viewPager = new ViewPager(this);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return loopPlayAdapter.getRealSize();
            }
            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Never matches a view, because this adapter is only counted and never displays
                // pages.
                return false;
            }
        });
        mIndicator.setViewPager(viewPager);
        arousel_viewflow.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                arousel_viewflow.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        arousel_viewflow.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Turns pull-to-refresh off while a finger is down or moving on the banner, so a
                // drag there is not taken as a refresh gesture, and turns it back on when the
                // touch ends or is cancelled.
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        swipeRefresh.setEnabled(false);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        swipeRefresh.setEnabled(true);
                        break;
                }
                // Returning false lets the ViewPager still handle the touch itself.
                return false;
            }
        });
        arousel_viewflow.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Wrap-around with more than one page: landing on the first page jumps to
                // getRealSize*3, and landing on the last jumps to getRealSize-1, so no edge is
                // reached; e.g. with 3 banners, page 0 jumps to 9. Only the other pages update the
                // indicator (position modulo the real size) and restart the timer.
                if (loopPlayAdapter.getCount() > 1) {
                    if (position == 0) {
                        arousel_viewflow.setCurrentItem(loopPlayAdapter.getRealSize() * 3);
                    } else if (position == loopPlayAdapter.getCount() - 1) {
                        arousel_viewflow.setCurrentItem(loopPlayAdapter.getRealSize() - 1);
                    } else {
                        mIndicator.setCurrentItem(position % loopPlayAdapter.getRealSize());
                        startLoop();
                    }
                }
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Stops the ancestor three levels up from intercepting touches while the banner
                // scrolls, so the horizontal swipe stays with the carousel; this depends on the
                // banner being nested exactly that deep.
                arousel_viewflow.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
                // Idle and settling schedule the next advance; dragging cancels pending advances
                // so the carousel does not move under the finger.
                switch (state) {
                    case ViewPager.SCROLL_STATE_SETTLING:
                    case ViewPager.SCROLL_STATE_IDLE:
                        // gallery is not being dragged
                        mTopHandler.sendEmptyMessageDelayed(0, 5000);
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        // gallery is being dragged
                        mTopHandler.removeMessages(0);
                        break;
                }
            }
        });
        loadBanner();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Together with helped, this shows the help chain once per activity instance rather than
        // on every return to the tab.
        if (!helped){
            helped = true;
            helpHandler.handleRequest();
        }
    }

    public WorkSharedPreferences wsp;
    /**
     * Created in GetSquareInfoListTask; it stores a sort position for each app id.
     */
    public SortSharedPre ssp;

    private void sendBroadCastToTab() {
        // Tells the tab host (action V1, type 21) through isHasNew whether wsp.checkIsShow reports
        // any red-dot flag for the current member.
        Intent intent = new Intent("com.bramero.vwechat.V1");
        intent.putExtra("type", 21);
        if (wsp.checkIsShow(LoginUtil.getMemberID(ctx))) {
            intent.putExtra("isHasNew", true);
        } else {
            intent.putExtra("isHasNew", false);
        }
        sendBroadcast(intent);
    }

    private void sendBroadcastToMsgMain(int workType, boolean is_show) {
        Intent intentTask = new Intent("com.bramero.vwechat.V2");
        // Only cleared marks reach this method: 1002, 1003 and 1004 map to types 10, 11 and 12 on
        // action V2, while 1001 and any other value send nothing.
        if (workType == 1001) {
        } else if (workType == 1002) {// 任务
            intentTask.putExtra("type", 10);
            sendBroadcast(intentTask);
        } else if (workType == 1003) {//会议
            intentTask.putExtra("type", 11);
            sendBroadcast(intentTask);
        } else if (workType == 1004) {//公告
            intentTask.putExtra("type", 12);
            sendBroadcast(intentTask);
        }
    }

    // 红点消息提示
    private void dealReceiveBroadcast(Intent intent) {
        // WORK_TYPE is one of the top-app work types set in addTopAppStart; a missing IS_SHOW
        // defaults to false, which clears the mark.
        int work_type = intent.getIntExtra("WORK_TYPE", 0);
        boolean is_show = intent.getBooleanExtra("IS_SHOW", false);
        if (is_show) {// 显示
            // The flag is stored per member and work type, which sendBroadCastToTab later reads
            // through checkIsShow.
            wsp.saveTag(LoginUtil.getMemberID(ctx), true, work_type);
        } else {// 隐藏
            wsp.saveTag(LoginUtil.getMemberID(ctx), false, work_type);
            sendBroadcastToMsgMain(work_type, is_show);
        }

        try {
            // Looks up the red dot by a tag equal to the work type, only inside the pager's first
            // child. Any exception from the lookup is swallowed, so the stored flag and the tab
            // broadcast still go through.
            ImageView imageView = (ImageView) topAppPager.getChildAt(0).findViewWithTag(work_type);

            if (is_show) {
                // 显示
                imageView.setVisibility(View.VISIBLE);
            } else {
                // 隐藏
                imageView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
        }
        // Sent in both branches, after the flag is stored.
        sendBroadCastToTab();
    }

    /**
     * Handles the three actions registered in initView. V2 updates the header avatar and unread
     * count through the parent tab host, workCircleWarn toggles red dots, and getCorpAppList
     * rebuilds the app lists.
     */
    private BroadcastReceiver workCircleReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int type = 0;
            try {
                type = intent.getIntExtra("type", 0);
            } catch (Exception e) {

            }
            if ("com.bramero.vwechat.V2".equals(intent.getAction())) {
                // Type 17 updates both the avatar and the unread count, 18 only the count, and 19
                // only the avatar; otherCount is -1 when absent.
                if (type == 17) {
                    ((HomeTabHostAcitivity) getParent()).updateHeadInfo(LoginUtil.getMemberID(), mTopHeadIv);
                    ((HomeTabHostAcitivity) getParent()).updateUnreadMsgNum(mUnreadMsgNumTv, intent.getIntExtra("otherCount", -1));
                } else if (type == 18) {
                    ((HomeTabHostAcitivity) getParent()).updateUnreadMsgNum(mUnreadMsgNumTv, intent.getIntExtra("otherCount", -1));
                } else if (type == 19) {
                    ((HomeTabHostAcitivity) getParent()).updateHeadInfo(LoginUtil.getMemberID(), mTopHeadIv);
                }
            } else {
                try {
                    {
                        if ("com.bramero.vwechat.workCircleWarn".equals(intent.getAction())) {
                            if (null != topAppAdpter) {
                                dealReceiveBroadcast(intent);
                            }
                        } else if ("com.bramero.vwechat.getCorpAppList".equals(intent.getAction())) {
                            // Ignored until the first GetSquareInfoListTask finishes and clears
                            // isOnCreate in its finally block. The stored list in SNManage is
                            // cleared before the task runs, because the task checks whether that
                            // list is empty to decide whether to call the network.
                            if (!isOnCreate) {
                                finalShowBottomList.clear();
                                collectionAppListButtom.clear();
                                mAdapterBottom.notifyDataSetInvalidated();
                                addTopAppStart();
                                addTopAppEnd();
                                topAppAdpter.setAppList(collectionAppListTop);
                                SNManage.getInstance().removeSNList(ctx, false);
                                new GetSquareInfoListTask(false).executeOnExecutor(singleExec);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    //免费使用时长，默认6000
    private int freeTime = 6000;
    /**
     * Participants picked for a meeting as '#'-separated strings; request 124's result refills the
     * list, and mHandler case 2 reads it.
     */
    private ArrayList<String> receiveList = new ArrayList<>();

    private BroadcastReceiver voipReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A voipFuns broadcast of type 3 reports the call duration string to the server
            // through CommitDuration.
            if (intent.getIntExtra("type", 0) == 3) {
                String dura = intent.getStringExtra("duration");
                CommitDuration(dura);
            }
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        // These receivers are unregistered in onDestroy.
        IntentFilter intentFilternew = new IntentFilter("com.bramero.vwechat.workCircleWarn");
        intentFilternew.addAction("com.bramero.vwechat.getCorpAppList");
        intentFilternew.addAction("com.bramero.vwechat.V2");
        registerReceiver(workCircleReceiver, intentFilternew);
        IntentFilter intentFiltervoip = new IntentFilter("com.bramero.vwechat.voipFuns");
        registerReceiver(voipReceiver, intentFiltervoip);

        LinearLayout ll_titlebar_ricon = (LinearLayout) findViewById(R.id.ll_titlebar_ricon);
        ll_titlebar_ricon.setOnClickListener(this);
        LinearLayout ll_wait_do = (LinearLayout) findViewById(R.id.ll_wait_do);
        LinearLayout ll_account_manager = (LinearLayout) findViewById(R.id.ll_account_manager);
        ll_wait_do.setOnClickListener(this);
        ll_account_manager.setOnClickListener(this);
        initTopPage();
        // 下
        DragGrid mDragGridViewBottom = ((DragGrid) findViewById(R.id.userGridView));
        // The grid shows finalShowBottomList; GetSquareInfoListTask fills that list and mHandler
        // case 7 notifies this adapter.
        mAdapterBottom = new DragAdapter(this, mDragGridViewBottom,finalShowBottomList,null);
        mDragGridViewBottom.setAdapter(mAdapterBottom);
        mDragGridViewBottom.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int postition, long id) {
                // showType 2 opens WorksMainActivity. showType 1 opens by type: type 1 calls
                // SNManage.watch when ApkUtil.isAvilible accepts the package name and otherwise
                // opens AppDetailActivity, type 2 calls openHTML5, and type 3 opens
                // ServiceNoIMActivity. Any other show type does nothing.
                if (finalShowBottomList.get(postition).getShowType() == 2) {
                    startActivity(new Intent(WorkGridActivity.this, WorksMainActivity.class));
                } else if (finalShowBottomList.get(postition).getShowType() == 1) {
                    if (finalShowBottomList.get(postition).getType() == 1) {
                        if (ApkUtil.isAvilible(WorkGridActivity.this, finalShowBottomList.get(postition).getPackageName())) {
                            SNManage.getInstance().watch(ctx, finalShowBottomList.get(postition));
                        } else {
                            startActivity(new Intent(WorkGridActivity.this, AppDetailActivity.class).putExtra("appId", finalShowBottomList.get(postition).getId()));
                        }
                    } else if (finalShowBottomList.get(postition).getType() == 2) {
                        SNManage.getInstance().openHTML5(ctx, finalShowBottomList.get(postition));
                    } else if (finalShowBottomList.get(postition).getType() == 3) {
                        CollectionAppDTO temp = finalShowBottomList.get(postition);
                        Intent intent = new Intent();
                        intent.setClass(WorkGridActivity.this, ServiceNoIMActivity.class);
                        intent.putExtra("app_id", temp.getId());
                        intent.putExtra("app_name", temp.getName());
                        intent.putExtra("app_url", temp.getLogo());
                        // isSystemApp 1 sends req_type system; any other value sends corp.
                        intent.putExtra("req_type", temp.getIsSystemApp() == 1 ? "system" : "corp");
                        intent.putExtra("SN_TYPE", temp.getType());
                        intent.putExtra("SN_MENU", temp.getSquareMenuVos());
                        startActivity(intent);
                    }
                }
            }
        });

        ((RelativeLayout) findViewById(R.id.top_bar_head_rl)).setVisibility(View.VISIBLE);
        mTopHeadIv = (ImageView) findViewById(R.id.top_bar_head_iv);
        mUnreadMsgNumTv = (TextView) findViewById(R.id.unread_tv);
        task_warn_icon = (TextView) findViewById(R.id.task_warn_icon);
        // getParent is cast to HomeTabHostAcitivity here and in the receiver, so this activity is
        // expected to run as a tab of it; that parent handles the drawer, the avatar and the
        // unread count.
        mTopHeadIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeTabHostAcitivity) getParent()).showLeftDrawer();
            }
        });
        ((HomeTabHostAcitivity) getParent()).updateHeadInfo(LoginUtil.getMemberID(), mTopHeadIv);
        ((HomeTabHostAcitivity) getParent()).getOtherUnreadNum(mUnreadMsgNumTv);
    }

    private void initTopPage() {
        topAppPager =  findViewById(R.id.top_app_pager);
        topAppAdpter = new TopAppAdpter();
        topAppPager.setAdapter(topAppAdpter);
        topAppAdpter.setOnItemClick(this);
        topIndicator = findViewById(R.id.top_indicator);
        topIndicator.setStrokeColor(getResources().getColor(R.color.color_D4DCEE));
        topIndicator.setPageColor(getResources().getColor(R.color.color_D4DCEE));
        topIndicator.setFillColor(getResources().getColor(R.color.color_4372E2));
        // The indicator follows topAppPager; addTopAppEnd decides whether it is visible.
        topIndicator.setViewPager(topAppPager);
    }

    private void addTopAppStart() {
        // Rebuilds the fixed top entries, whose work types 1001 to 1007 are the cases onItemClick
        // switches on. Callers may append server apps after this and must then call addTopAppEnd.
        collectionAppListTop.clear();
        collectionAppListTop.add(new CollectionAppDTO("工作圈", R.drawable.body_icon_working_1, 1001));
        collectionAppListTop.add(new CollectionAppDTO("公告", R.drawable.body_icon_notice, 1004));
        collectionAppListTop.add(new CollectionAppDTO("任务", R.drawable.work2_taskblow_icon, 1002));
        SharedPreferences preferences1 = getSharedPreferences(
                HelpHandler.class.getName(), Activity.MODE_PRIVATE);
        // Shows icon_ip_new until onItemClick case 1006 stores this per-number flag; after that,
        // icon_ip is shown.
        int i = preferences1.getBoolean("TYPE_VOIPCALL_NEW_STEP_BUTTON" + LoginUtil.getLN(), false) ? R.drawable.icon_ip : R.drawable.icon_ip_new;
        collectionAppListTop.add(new CollectionAppDTO("IP商务电话", i, 1006));
        collectionAppListTop.add(new CollectionAppDTO("电话会议", R.drawable.body_icon_meeting_1, 1003));
        collectionAppListTop.add(new CollectionAppDTO("邮箱", R.drawable.mail_icon, 1005));
        collectionAppListTop.add(new CollectionAppDTO(getString(R.string.step_counter), R.drawable.step_icon, 1007));
    }

    private void addTopAppEnd() {
        // Sorts the top list, then pads it with filler entries to a multiple of 8 so every pager
        // page is full; e.g. 11 entries give sizeLeft 3 and five fillers, for 16. An empty list
        // stays empty. Fillers get a sort value of lastSort + 1.
        Collections.sort(collectionAppListTop);
        float lastSort;
        if (collectionAppListTop.isEmpty()) {
            lastSort = 0f;
        } else {
            lastSort = collectionAppListTop.get(collectionAppListTop.size() - 1).getSort();
        }

        int sizeLeft = collectionAppListTop.size() % 8;
        if (sizeLeft > 0) {
            for (int i = sizeLeft; i < 8; i++) {
                collectionAppListTop.add(new CollectionAppDTO(3,
                        lastSort + 1f));
            }
        }
        try {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // With the padding, more than 8 entries means at least two pages, so the
                    // indicator is only shown when paging is possible.
                    if (collectionAppListTop.size() > 8) {
                        topIndicator.setVisibility(View.VISIBLE);
                    } else {
                        topIndicator.setVisibility(View.GONE);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations made in onCreate and initView and logs out of IMS before the
        // activity goes away.
        unregisterReceiver(workCircleReceiver);
        unregisterReceiver(voipReceiver);
        EventBus.getDefault().unregister(this);
        ImsUtils.logoutIms(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 130 and 131 return from CommitRegActivity (mHandler cases 14 and 15) and
        // resume the meeting or IP-call flow. 124 is the meeting participant selector and 123 the
        // single-person IP-call selector; both report success with result code 4.
        if (requestCode == 130 && resultCode == Activity.RESULT_OK) {
            MeetingAbout();
        }
        if (requestCode == 131 && resultCode == Activity.RESULT_OK) {
            IPCallAbout();
        }

        if (requestCode == 124 && resultCode == 4) {
            receiveList.clear();
            receiveList.addAll(data.getStringArrayListExtra("sendNames"));
            // An empty pick posts case 5 and more than 8 picks post case 3, so only 1 to 8
            // participants reach IMSAbout.
            if (receiveList.size() == 0) {
                mHandler.sendEmptyMessage(5);
                return;
            }
            if (receiveList.size() > 8) {
                mHandler.sendEmptyMessage(3);
                return;
            }
            IMSAbout();
        }

        if (requestCode == 123 && resultCode == 4) {
            String mem = data.getStringExtra("sendNames");
            // Here sendNames is a single "name#phone#memberId" string; nothing is called when the
            // phone field is empty.
            String phone = mem.split("#")[1];
            if (!StringUtil.isEmpty(phone)){
                String name = mem.split("#")[0];
                String memberid = mem.split("#")[2];
                CallMeetingUtil.getInstance().addIpCallHeadIcon(mem);
                String dep = "";
                String depext = null;
                WeixinService ws = new WeixinService();
                WeixinInfo nowInfo = ws.getMemberInfoDetail(memberid, this);
                if (nowInfo != null){
                    String org = com.bramero.vwechat.netty.util.PinYinUtils.stripPrefixBeforeSlash(nowInfo.getPartFullName());
                    // Splits the member's department path on '/'. With three or more parts, dep
                    // gets the first two, and depext gets the last one when there are exactly
                    // three parts or the last two when there are more. E.g. "A/B/C/D" gives "A/B"
                    // and "C/D", and "A/B/C" gives "A/B" and "C". Shorter paths go wholly to dep
                    // with depext null, and with no member info dep stays "".
                    String[] tempOrgs = org.split("/");
                    if (tempOrgs.length > 2) {
                        dep = tempOrgs[0] + "/" + tempOrgs[1];
                        if (tempOrgs.length == 3){
                            depext = tempOrgs[tempOrgs.length - 1];
                        }else {
                            depext = tempOrgs[tempOrgs.length - 2] + "/" + tempOrgs[tempOrgs.length - 1];
                        }
                    } else {
                        dep = org;
                    }
                }
                CallUtils.addIPCallInfo(name, dep, depext);
                // The caller info is recorded first, then the IP call to the picked phone is
                // started.
                ImsUtils.creatVwtIPCall(this, phone);
            }
        }
    }
    private void MeetingAbout(){
        // Opens the participant selector with an empty pre-selection; the pick comes back as
        // request 124, and IMSAbout waits for login at that point if needed.
        Intent addIntent = new Intent(this, AddressMainSelectorActivity.class);
        receiveList.clear();
        addIntent.putStringArrayListExtra("sendName", receiveList);
        addIntent.putExtra("type", 2);
        addIntent.putExtra("initCount", 1);
        addIntent.putExtra("hideGroup", true);
        startActivityForResult(addIntent, 124);
    }
    /**
     * Starts an IMS login only when not already logged in, without waiting for it. The setup order
     * (postfix, free time, server, login, duration) is the same in every login path of this class.
     */
    public void IMSAboutLogin(){
        if (!ImsUtils.isLoginIms()) {
            ImsUtils.setPostfix("_w");
            ImsUtils.setFreetimePerMonth(freeTime);
            // 设置服务器信息
            ImsUtils.setServerUrl("http://203.0.113.10:12020");
            // 登录 IMS
            ImsUtils.loginIms(this, LoginUtil.getLN());
            // 获取通话时长
            ImsUtils.getDuration(this, LoginUtil.getLN());
        }

    }
    private void IMSAbout() {
        // A logged-in session goes straight to case 2. Otherwise a non-cancelable dialog is shown,
        // login starts, and a new thread polls every 500 ms for up to 8 seconds, then posts case 2
        // on success or case 4 on timeout.
        if (ImsUtils.isLoginIms()) {
            mHandler.sendEmptyMessage(2);
        } else {
            dlgLoad = new LoadingDialog(this, R.style.dialogNeed, "电话会议正在登录中...");
            dlgLoad.setCancelable(false);
            dlgLoad.show();
            ImsUtils.setPostfix("_w");
            ImsUtils.setFreetimePerMonth(freeTime);
            // 设置服务器信息
            ImsUtils.setServerUrl("http://203.0.113.10:12020");
            // 登录 IMS
            ImsUtils.loginIms(this, LoginUtil.getLN());
            // 获取通话时长
            ImsUtils.getDuration(this, LoginUtil.getLN());
            new Thread(new Runnable() {

                @Override
                public void run() {
                    long beginTime = System.currentTimeMillis();
                    // Polling ends as soon as login is seen, or gives up after 8000 ms, which is
                    // about 16 sleeps of 500 ms.
                    while (System.currentTimeMillis() - beginTime < 8000) {
                        if (!ImsUtils.isLoginIms()) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        } else {
                            break;
                        }
                    }
                    if (dlgLoad.isShowing())
                        dlgLoad.dismiss();
                    // Login is checked once more after the loop, so a login that finishes during
                    // the last sleep still counts as success.
                    if (ImsUtils.isLoginIms()) {
                        mHandler.sendEmptyMessage(2);
                    } else {
                        mHandler.sendEmptyMessage(4);
                    }
                }
            }).start();
            }
    }
    private void IPCallAbout(){
        // Same pattern as IMSAbout: with a logged-in session it goes straight to case 11;
        // otherwise it shows a dialog, logs in, polls for up to 8 seconds, and posts case 11 on
        // success or case 10 on timeout.
        if (ImsUtils.isLoginIms()) {
            mHandler.sendEmptyMessage(11);
        } else {
            dlgLoadIpCall = new LoadingDialog(this, R.style.dialogNeed, "IP商务电话正在登录中...");
            dlgLoadIpCall.setCancelable(false);
            dlgLoadIpCall.show();
            ImsUtils.setPostfix("_w");
            ImsUtils.setFreetimePerMonth(freeTime);
            // 设置服务器信息
            ImsUtils.setServerUrl("http://203.0.113.10:12020");
            // 登录 IMS
            ImsUtils.loginIms(this, LoginUtil.getLN());
            // 获取通话时长
            ImsUtils.getDuration(this, LoginUtil.getLN());
            new Thread(new Runnable() {

                @Override
                public void run() {
                    long beginTime = System.currentTimeMillis();
                    while (System.currentTimeMillis() - beginTime < 8000) {
                        if (!ImsUtils.isLoginIms()) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        } else {
                            break;
                        }
                    }
                    if (dlgLoadIpCall.isShowing()){
                        dlgLoadIpCall.dismiss();
                    }
                    // Posts through mHandler because this thread cannot start activities or show
                    // toasts directly.
                    if (ImsUtils.isLoginIms()) {
                        mHandler.sendEmptyMessage(11);
                    } else {
                        mHandler.sendEmptyMessage(10);
                    }
                }
            }).start();
        }
    }

    private void CommitDuration(final String dura){
        // Sends the duration as callTime in request 2303. A null or empty reply shows a network
        // toast, an unparsable reply shows a submission-failed toast, and a parsed reply is
        // otherwise not acted on.
        AsyncTask<Void, Integer, String> asyncTask = new AsyncTask<Void, Integer, String>() {

            @Override
            protected String doInBackground(Void... params) {

                HashMap<String, String> param = new HashMap<>();
                param.put("callTime", dura);
                return HttpUtil.getInstance().requestNormal(param, "2303");
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    if (result == null || "".equals(result)) {
                        Toast.makeText(ctx, "连接异常，请检查网络！", Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getString("response_code").equals("0000")) {
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(ctx, "提交失败！", Toast.LENGTH_SHORT).show();
                }
            }
        };
        asyncTask.execute();
    }
    private void startvoiplogin(final int freeTime){
        // Silent variant of requestRegVoip used at startup: code 0000 starts the IMS login with
        // the given free time, and empty, failing or unparsable replies are ignored.
        AsyncTask<Void, Integer, String> asyncTask = new AsyncTask<Void, Integer, String>() {

            @Override
            protected String doInBackground(Void... params) {

                HashMap<String, String> param = new HashMap<>();
                return HttpUtil.getInstance().requestNormal(param, "2301");
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    if (result == null || "".equals(result)) {
                    } else {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getString("response_code").equals("0000")) {
                            ImsUtils.setPostfix("_w");
                            ImsUtils.setFreetimePerMonth(freeTime);
                            // 设置服务器信息
                            ImsUtils.setServerUrl("http://203.0.113.10:12020");
                            // 登录 IMS
                            ImsUtils.loginIms(WorkGridActivity.this, LoginUtil.getLN());
                            // 获取通话时长
                            ImsUtils.getDuration(WorkGridActivity.this, LoginUtil.getLN());
                        }
                    }
                } catch (JSONException e) {

                }
            }
        };
        asyncTask.execute();
    }
    private void requestRegVoip(final int type) {
        // type 1 is the phone meeting and type 2 the IP call, as passed by onItemClick cases 1003
        // and 1006.
        AsyncTask<Void, Integer, String> asyncTask = new AsyncTask<Void, Integer, String>() {

            @Override
            protected String doInBackground(Void... params) {

                HashMap<String, String> param = new HashMap<>();
                return HttpUtil.getInstance().requestNormal(param, "2301");
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    if (result == null || "".equals(result)) {
                        Toast.makeText(ctx, "连接异常，请检查网络！", Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject jsonObject = new JSONObject(result);
                        // Code 0000 means registered, so login starts and the flow continues.
                        // -1014 posts case 16 or 17, -1017 posts case 12 or 13, and any other code
                        // posts case 14 or 15; each of these opens CommitRegActivity.
                        if (jsonObject.getString("response_code").equals("0000")) {
                            // IMSAboutLogin returns at once. MeetingAbout opens the selector
                            // meanwhile, and IPCallAbout checks the login state and polls for it
                            // itself.
                            IMSAboutLogin();
                            if (type == 1) {
                                MeetingAbout();
                            } else if (type == 2) {
                                IPCallAbout();
                            }
                        } else if (jsonObject.getString("response_code").equals("-1014")){
                            if (type == 1) {
                                mHandler.sendEmptyMessage(16);
                            } else if (type == 2) {
                                mHandler.sendEmptyMessage(17);
                            }
                        } else if (jsonObject.getString("response_code").equals("-1017")){
                            if (type == 1) {
                                mHandler.sendEmptyMessage(12);
                            } else if (type == 2) {
                                mHandler.sendEmptyMessage(13);
                            }
                        } else {
                            if (type == 1) {
                                mHandler.sendEmptyMessage(14);
                            } else if (type == 2) {
                                mHandler.sendEmptyMessage(15);
                            }
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(ctx, "提交失败！", Toast.LENGTH_SHORT).show();
                }
            }
        };
        asyncTask.execute();
    }

    @Override
    public void onClick(View v) {
        // Only the search icon and the to-do entry act here; opening the to-do entry also hides
        // its warning badge.
        switch (v.getId()) {
            case R.id.ll_titlebar_ricon:// 应用搜索
                startActivity(new Intent(this, AppSearchActivity.class));
                break;
            case R.id.ll_wait_do:// 待办任务
                task_warn_icon.setVisibility(View.GONE);
                Intent intent1 = new Intent();
                intent1.putExtra("position", 0);
                intent1.setClassName(this, TaskMainActivity.class.getName());
                startActivity(intent1);
                break;
            default:
                break;
        }
    }

    private void loadBanner() {
        // The banner data from BannerModel is applied on the UI thread. With more than one banner,
        // the area and indicator are shown and the timer starts. With one banner, the timer stops
        // and the indicator is hidden. With none, the whole banner area is hidden.
        BannerModel.getInstance().initBeeners(new IOnLoadSuccess() {
            @Override
            public void onLoadSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loopPlayAdapter.setDatas(BannerModel.getInstance().getBannerBeens());
                        if (loopPlayAdapter.getCount() > 1) {
                            findViewById(R.id.home_top_arousel_area).setVisibility(View.VISIBLE);
                            mIndicator.setVisibility(View.VISIBLE);
                            mIndicator.notifyDataSetChanged();
                            startLoop();
                        } else {
                            mTopHandler.removeMessages(0);
                            mIndicator.setVisibility(View.GONE);
                            if (loopPlayAdapter.getCount() == 0) {
                                findViewById(R.id.home_top_arousel_area).setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onItemClick(Object item) {
        CollectionAppDTO collectionAppDTO = (CollectionAppDTO) item;
        // Built-in entries (showType 1 and type 0) dispatch on work type; all others, including
        // server apps in the top pager, dispatch on type.
        int type = collectionAppDTO.getType();
        if (collectionAppDTO.getShowType() == 1 && type == 0) {
            switch (collectionAppDTO.getWorkType()) {
                case 1001:
                    startActivity(new Intent(WorkGridActivity.this, WorkCircleActivity.class).putExtra("position", 0));
                    break;
                case 1002:
                    startActivity(new Intent(WorkGridActivity.this, TaskMainActivity.class).putExtra("position", 0));
                    break;
                case 1003:
                    requestRegVoip(1);
                    CommonReq.getInstance(ctx).reqLogIntf("1");
                    break;
                case 1004:
                    startActivity(new Intent(WorkGridActivity.this, AnnouncementListActivity.class).putExtra("position", 0));
                    break;
                case 1005:
                    startActivity(new Intent(WorkGridActivity.this, MailBoundActivity.class).putExtra("position", 0));
                    break;
                case 1006:
                    // The first IP-call click switches to the regular icon and stores the
                    // per-number flag that addTopAppStart reads, so the new-feature icon is not
                    // shown again.
                    collectionAppDTO.setImgUrlLocal(R.drawable.icon_ip);
                    topAppAdpter.notifyDataSetChanged();
                    SharedPreferences preferences1 = getSharedPreferences(
                            HelpHandler.class.getName(), Activity.MODE_PRIVATE);
                    preferences1.edit().putBoolean("TYPE_VOIPCALL_NEW_STEP_BUTTON" + LoginUtil.getLN(), true).apply();
                    requestRegVoip(2);
                    CommonReq.getInstance(ctx).reqLogIntf("10");
                    break;
                case 1007:
                    StepActivity.start(this);
                    break;
                default:
                    CommonReq.getInstance(ctx).reqLogIntf("4");
                    break;
            }
        } else {
            switch (type) {
                case 1:
                    if (ApkUtil.isAvilible(WorkGridActivity.this, collectionAppDTO.getPackageName())) {
                        SNManage.getInstance().watch(ctx, collectionAppDTO);
                    } else {
                        // When the app is not available, AppDetailActivity opens only for preset
                        // apps (preset 1); other apps do nothing.
                        if (collectionAppDTO.getPreset() == 1) {//系统应用
                            startActivity(new Intent(WorkGridActivity.this, AppDetailActivity.class).putExtra("appId",
                                    collectionAppDTO.getId()));
                        }
                    }
                    break;
                case 2:
                    SNManage.getInstance().openHTML5(ctx, collectionAppDTO);
                    break;
                case 3:
                    Intent intent = new Intent(WorkGridActivity.this, ServiceNoIMActivity.class)
                            .putExtra("app_id", collectionAppDTO.getId())
                            .putExtra("app_name", collectionAppDTO.getName())
                            .putExtra("app_url", collectionAppDTO.getLogo())
                            .putExtra("req_type", collectionAppDTO.getIsSystemApp() == 1 ? "system" : "corp")
                            .putExtra("SN_TYPE", collectionAppDTO.getType())
                            .putExtra("SN_MENU", collectionAppDTO.getSquareMenuVos());

                    // Any paramFlag other than "0" means the app's parameter list is passed as
                    // paramStr.
                    if (!collectionAppDTO.getParamFlag().equals("0")) {
                        intent.putExtra("paramStr", collectionAppDTO.getParamList());
                    }
                    startActivity(intent);
                    break;
            }
        }
    }

    private void savaAppInfo(CollectionAppDTO enterApp) {
        // Service accounts (type 3) cache their menu under id + "_SN", and other apps with a
        // paramFlag other than "0" save their parameter list. Every app is then passed to
        // ServiceNoUtil.removeDeletedSnId and updateCollectionAppListInfo.
        if (enterApp.getType() == 3) {
            mACache.put(enterApp.getId() + "_SN", enterApp.getSquareMenuVos());
        } else {
            if (!enterApp.getParamFlag().equals("0")) {
                AppSharedPre p = new AppSharedPre(ctx);
                p.saveApp(enterApp.getId(), enterApp.getParamList());
            }
        }
        ServiceNoUtil.removeDeletedSnId(enterApp.getId(), this);
        ServiceNoUtil.updateCollectionAppListInfo(enterApp);
    }

    //接收WorksEventBus事件
    public void onEventMainThread(WorksEventBus obj) {
        //收到指令，更新页面
        finalShowBottomList.clear();
        // EventBus delivers WorksEventBus on the main thread. Both bottom lists are reset, the top
        // list goes back to the built-in entries, and GetSquareInfoListTask reloads from the cache
        // or the network.
        mAdapterBottom.notifyDataSetChanged();
        collectionAppListButtom.clear();
        addTopAppStart();
        addTopAppEnd();
        new GetSquareInfoListTask(false).executeOnExecutor(singleExec);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first press of Back is consumed and sent to the tab host as a V1 broadcast of type 2
        // instead of finishing this activity; repeats from a held key fall through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent is = new Intent("com.bramero.vwechat.V1");
            is.putExtra("type", 2);
            sendBroadcast(is);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * True until the first GetSquareInfoListTask finishes; while true, the getCorpAppList
     * broadcast is ignored.
     */
    private boolean isOnCreate = true;
    /**
     * Backing list of the top pager: the built-in entries, plus server apps named in topApps, plus
     * fillers.
     */
    private ArrayList<CollectionAppDTO> collectionAppListTop = new ArrayList<>();
    /**
     * Raw app list from the cache or the server, deduplicated, before it is split into the top and
     * bottom lists.
     */
    private ArrayList<CollectionAppDTO> collectionAppListButtom = new ArrayList<>();
    /**
     * Sorted and padded list that the bottom grid shows.
     */
    private ArrayList<CollectionAppDTO> finalShowBottomList = new ArrayList<>();

    private class GetSquareInfoListTask extends AsyncTask<Void, Integer, Void> {
        /**
         * Set to true after a pull-to-refresh, so entries read back from the cache also go through
         * savaAppInfo.
         */
        boolean isNeedSave = false;

        GetSquareInfoListTask(boolean needSave) {
            isNeedSave = needSave;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                //本地无列表时请求网络
                String result = "";

                // The network is called only when SNManage holds no stored list; otherwise result
                // is set to loadList, which the steps below test to take the cached path.
                if (SNManage.getInstance().getSNList().size() == 0) {
                    HashMap<String, String> param = new HashMap<>();
                    param.put("userId", LoginUtil.getMemberID());
                    param.put("appType", "Android");
                    result = HttpUtil.getInstance().requestAES(param, "1904");
                } else {
                    result = "loadList";
                }
                JSONObject json;
                if ("loadList".equals(result)) {
                    collectionAppListButtom.clear();
                    collectionAppListButtom.addAll(SNManage.getInstance().getSNList());
                    // Deduplicates through a HashSet, which relies on CollectionAppDTO's equals
                    // and hashCode and does not keep the list order; the later sorts decide the
                    // final order.
                    Set<CollectionAppDTO> set = new HashSet<CollectionAppDTO>();
                    set.addAll(collectionAppListButtom);

                    collectionAppListButtom.clear();
                    collectionAppListButtom.addAll(set);
                } else {
                    json = new JSONObject(result);
                    String response_body = json.getString("response_body");
                    // The response body is AES-decoded with the key that AESUtil.getAesKey gives
                    // for the user's number; the decoded JSON carries importAppList and
                    // squareInfoList.
                    String aeskey =
                            AESUtil.getAesKey(WorkGridActivity.this, LoginUtil.getLN(
                                    WorkGridActivity.this));
                    String decodeSquareInfoList = AESUtil.decode(aeskey, response_body);
                    Log.d("WorkGridLog", "squareInfoList result = " + decodeSquareInfoList);
                    json = new JSONObject(decodeSquareInfoList);
                    //将参与搜索的plist应用列表保存到本地
                    SNManage.getInstance().savaImportList(json.getString("importAppList"));
                    collectionAppListButtom.clear();
                    collectionAppListButtom.addAll(JSON.parseArray(json.getString("squareInfoList"),
                            CollectionAppDTO.class));
                    // 去重
                    Set<CollectionAppDTO> set = new HashSet<CollectionAppDTO>();
                    set.addAll(collectionAppListButtom);
                    collectionAppListButtom.clear();
                    collectionAppListButtom.addAll(set);
                    // Only a non-empty list is written to the SNManage store.
                    if (collectionAppListButtom.size() > 0) {

                        //将应用列表保存本地
                        SNManage.getInstance().savaSNList(JSON.toJSONString(collectionAppListButtom));
                    }
                }
                ssp = new SortSharedPre(ctx);
                final ArrayList<CollectionAppDTO> showBottom = new ArrayList<>();
                final ArrayList<CollectionAppDTO> extraTop = new ArrayList<>();
                for (int i = 0; i < collectionAppListButtom.size(); i++) {
                    CollectionAppDTO info = collectionAppListButtom.get(i);
                    // Apps named in topApps join the top pager; all others go to the bottom grid
                    // with their sort position.
                    if (topApps.contains(info.getName())) {
                        extraTop.add(info);
                        // Network results are always saved through savaAppInfo; cached results
                        // only when isNeedSave is true.
                        if (!"loadList".equals(result) || isNeedSave) {
                            savaAppInfo(info);
                        }
                    } else {
                        // A stored sort of -1 means none is saved yet, so the server's value is
                        // stored; otherwise the earlier stored value replaces the server's.
                        float sort = ssp.getSort(info.getId());
                        if (sort != -1) {
                            info.setSort(sort);
                        } else {
                            ssp.saveSort(info.getId(), info.getSort());
                        }
                        showBottom.add(info);
                        if (!"loadList".equals(result) || isNeedSave) {
                            savaAppInfo(info);
                        }
                    }
                }
                Collections.sort(showBottom);
                float lastSort;
                if (showBottom.isEmpty()) {
                    lastSort = 0f;
                } else {
                    lastSort = showBottom.get(showBottom.size() - 1).getSort();
                }
                // Appends a CollectionAppDTO(2, ...) after the last sorted app, then pads with
                // CollectionAppDTO(3, ...) entries to a multiple of 4. E.g. 6 apps plus the
                // appended entry make 7, and 4 - 3 = 1 filler brings the count to 8. With no apps,
                // the single appended entry gets three fillers.
                showBottom.add(new CollectionAppDTO(2, lastSort + 1f));
                int sizeBottom = showBottom.size() % 4;
                if (sizeBottom != 0) {
                    for (int i = 0; i < 4 - sizeBottom; i++) {
                        showBottom.add(new CollectionAppDTO(3, lastSort + 1f));
                    }
                }
                // The visible lists are replaced on the UI thread, where the adapters read them;
                // addTopAppEnd then sorts and pads the top list including extraTop.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finalShowBottomList.clear();
                        finalShowBottomList.addAll(showBottom);
                        addTopAppStart();
                        collectionAppListTop.addAll(extraTop);
                        addTopAppEnd();
                    }
                });
                mHandler.sendEmptyMessage(18);
            } catch (Exception e) {
                e.printStackTrace();
                // On any failure, such as unparsable JSON or a failed decode, the bottom grid
                // shows only a single CollectionAppDTO(2) entry.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finalShowBottomList.clear();
                        finalShowBottomList.add(new CollectionAppDTO(2));
                    }
                });
            } finally {
                // Runs on success and on failure, so the first load always clears isOnCreate and
                // triggers the case 7 redraw.
                isOnCreate = false;
                mHandler.sendEmptyMessage(7);
            }
            return null;
        }
    }

    private class GetSquareInfoListByRefresh extends AsyncTask<Void, Integer, Boolean> {

        /**
         * Always calls the network. On a parsed reply, it clears the stored list in SNManage and
         * saves the new one, so the follow-up GetSquareInfoListTask(true) can rebuild the lists
         * from the stored copy.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            HashMap<String, String> param = new HashMap<>();
            param.put("userId", LoginUtil.getMemberID());
            param.put("appType", "Android");
            String result = HttpUtil.getInstance().requestAES(param, "1904");
            JSONObject json;
            // A local list with the same name as the field, so a failed refresh leaves the shared
            // lists untouched.
            final ArrayList<CollectionAppDTO> collectionAppListButtom = new ArrayList<CollectionAppDTO>();
            try {
                json = new JSONObject(result);
                String response_body = json.getString("response_body");
                String aeskey = AESUtil.getAesKey(ctx, LoginUtil.getLN(ctx));
                String decodeSquareInfoList = AESUtil.decode(aeskey, response_body);
                json = new JSONObject(decodeSquareInfoList);
                //清理已存在的数据
                SNManage.getInstance().removeSNList(ctx, false);
                SNManage.getInstance().savaImportList(json.getString("importAppList"));
                collectionAppListButtom.addAll(JSON.parseArray(json.getString("squareInfoList"), CollectionAppDTO.class));
                //去重
                Set<CollectionAppDTO> set = new HashSet<CollectionAppDTO>();
                set.addAll(collectionAppListButtom);
                collectionAppListButtom.clear();
                collectionAppListButtom.addAll(set);
                if (collectionAppListButtom.size() > 0) {
                    SNManage.getInstance().savaSNList(JSON.toJSONString(collectionAppListButtom));
                }
                SNManage.getInstance().deleteRubbishDataBySN();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // true only when at least one app was parsed; an empty or failed reply only stops the
            // spinner.
            if (collectionAppListButtom.size() > 0) {
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            swipeRefresh.setRefreshing(false);
            // On success, the lists are reset to the built-in top entries and then rebuilt by
            // GetSquareInfoListTask with saving turned on.
            if (result) {
                finalShowBottomList.clear();
                mAdapterBottom.notifyDataSetChanged();
                addTopAppStart();
                addTopAppEnd();
                topAppAdpter.setAppList(collectionAppListTop);
                new GetSquareInfoListTask(true).executeOnExecutor(singleExec);
            }
        }
    }

}
