/*
 * Shows a paged, searchable list of announcements fetched from a server, and opens one in a
 * browser screen when it is tapped. Each load runs through findCircleAsync: onPreExecute on the
 * main thread, an HTTP request and JSON parse on a background executor, a Message to the handler
 * built by getLvHandler that sets the footer state, and then onPostExecute, which refreshes the
 * adapter. Pages accumulate in list and are shown through a cloned snapshot, cloneList, which
 * onItemClick also indexes. The list view's tag holds the footer state (1 more available, 2
 * loading, 3 full, 4 empty), and onScrollStateChanged starts a next-page load only when that tag
 * is 1 and no pull refresh is running. pageIndex, refresh, refreshFlag and list are read and
 * written by both the main thread and the background task.
 */
package com.bramero.vwechat.ui.im.announcement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bramero.library_tbs.view.BulletinDetailBrowserActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.common.search.CommonSearchLayout;
import com.bramero.vwechat.common.search.SearchListener;
import com.bramero.vwechat.common.search.TextViewHighLightUtil;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.im.announcement.util.GGUtil;
import com.bramero.vwechat.ui.im.webUtils.WebLibraryInit;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.view.workCircleListView.PullToRefreshListView;
import com.bramero.vwechat.work.beach.model.WorkRemindModel;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AnnouncementListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener, AbsListView.OnScrollListener, SearchListener {

    /**
     * Accumulates every page fetched since the last reset. Search, clear, pull refresh and empty
     * responses clear it, and the background thread appends to it after each request.
     */
    private final ArrayList<AnnounceInfoVo> list = new ArrayList<>();
    /**
     * Shallow copy of list that is handed to the adapter, so the adapter and onItemClick work from
     * a fixed snapshot while list keeps changing. fillToAdapter replaces it each time.
     */
    private ArrayList<AnnounceInfoVo> cloneList = new ArrayList<>();
    private ACache cache;
    private Button commendRetryBtn;
    private AnnouncementListAdapter adapter;
    private PullToRefreshListView lvNews;
    private TextView lvNews_foot_more;
    private ProgressBar lvNews_foot_progress;
    private View lvNews_footer;
    private Handler lvNewsHandler;
    /**
     * True while a pull-to-refresh request is in flight. onRefresh sets it and onPostExecute
     * resets it for action 2. While it is true, both a second refresh and load-more scrolling are
     * blocked.
     */
    private boolean refresh = false;
    /**
     * The background task sets this to "0" for a first, search or retry load, "1" for a pull
     * refresh and "2" for a load more. The handler updates the footer text only for "0" and "2".
     */
    private String refreshFlag = "0";
    private RelativeLayout loadLayout;
    public int screen_width = 480;
    /**
     * Page length used to choose the footer state; the request sends the same value as the literal
     * "10".
     */
    final int pageSize = 10;
    /**
     * 1-based page number sent to the server. It is incremented before each load more, reset to 1
     * by search, clear and refresh, and decremented again when a load more fails.
     */
    private int pageIndex = 1;
    private CommonSearchLayout searchLayout;
    private final TextViewHighLightUtil highLightUtil = new TextViewHighLightUtil();
    /**
     * Response code from the last parsed reply; onPostExecute treats "0000" as success. It keeps
     * its previous value when a request throws before parsing.
     */
    private String JSHStatus = "";
    private AnnounceInfoVo businessInfo;
    protected InputMethodManager imm;
    private LinearLayout queryBtn;
    public TextView titleTv;
    private String JSHStatusMsg;
    private SwipeRefreshLayout swipeRefresh;
    private TextView tv_noresult;
    private final int flag = 0;
    private String userAccount;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.announcement_list);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screen_width = dm.widthPixels;
        cache = ACache.get(this);

        // Views must be looked up before listeners are attached and before the handler is built,
        // because getLvHandler captures the footer views at that moment.
        initviewcontrol();
        setListener();
        // Starts the first load (action 1); updateGGList then runs its cleanup on a separate
        // executor.
        initFrameListViewData();
        updateGGList();
    }

    /**
     * Rebuilds the snapshot from list and pushes it to the adapter, creating the adapter on first
     * use with the shared highlighter. When list is empty, the adapter is left untouched.
     */
    private void fillToAdapter() {
        cloneList = (ArrayList<AnnounceInfoVo>) list.clone();
        if (cloneList != null && cloneList.size() > 0) {
            if (adapter == null) {
                adapter = new AnnouncementListAdapter(this, cloneList);
                adapter.setHighlighter(highLightUtil);
                lvNews.setAdapter(adapter);
            } else {
                adapter.setInterestCircleInfoList(cloneList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The arguments are captured when the handler is made, so adapter is whatever the field held
     * at that time. It is null on the first call from onCreate, so the empty-count check below
     * applies only to handlers rebuilt after an adapter exists.
     */
    private Handler getLvHandler(final PullToRefreshListView lv, final BaseAdapter adapter, final TextView lvNews_foot_more, final ProgressBar lvNews_foot_progress, final int pageSize) {
        // new Handler() binds to the looper of the thread that creates it, here the main thread,
        // so messages sent from the background task are handled on the UI thread. msg.what is -2
        // for no network, -1 for an exception and otherwise the number of items fetched; arg1
        // carries the action.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == -2) {
                    Toast.makeText(AnnouncementListActivity.this, "当前网络不可用，请恢复网络后重试！", Toast.LENGTH_SHORT).show();
                    lv.setTag(1);
                    lvNews_foot_more.setText(R.string.load_more);
                } else if (msg.what >= 0) {
                    AnnouncementListActivity.this.handleLvData(msg.what, msg.obj, msg.arg1);
                    // For first loads and load more, the footer follows the page size: with
                    // pageSize 10, 10 items set tag 1 (more), 7 items set tag 3 (full) and 0 items
                    // set tag 4 (empty). A pull refresh ("1") leaves the footer state as it was.
                    if ("2".equals(refreshFlag) || "0".equals(refreshFlag)) {
                        if (msg.what == 0) {
                            lv.setTag(4);
                            lvNews_foot_more.setText(R.string.load_empty);
                        } else if (msg.what < pageSize) {
                            lv.setTag(3);
                            lvNews_foot_more.setText(R.string.load_full);
                        } else if (msg.what == pageSize) {
                            lv.setTag(1);
                            lvNews_foot_more.setText(R.string.load_more);
                        }
                    }
                } else if (msg.what == -1) {
                    // A failed load more (action 3) undoes the pageIndex++ from
                    // onScrollStateChanged so the retry asks for the same page. For example, if
                    // page 3 fails, pageIndex goes back to 2 and the next scroll requests page 3
                    // again.
                    if (msg.arg1 == 3) {
                        pageIndex--;
                    }
                    // Tag 1 lets the next scroll to the footer try again.
                    lv.setTag(1);
                    lvNews_foot_more.setText(R.string.load_error);
                }
                if (adapter != null && adapter.getCount() == 0) {
                    lv.setTag(4);
                    lvNews_foot_more.setText(R.string.load_empty);
                }
                lvNews_foot_progress.setVisibility(View.GONE);
                // After a pull refresh, closes the refresh header with the current time and
                // scrolls back to the top.
                if (msg.arg1 == 2) {
                    lv.onRefreshComplete(AnnouncementListActivity.this.getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
                    lv.setSelection(0);
                }
            }
        };
        return handler;
    }

    /**
     * Recreates the handler with the current adapter and footer views, then starts an action-1
     * load for whatever pageIndex currently holds.
     */
    private void initFrameListViewData() {
        lvNewsHandler = getLvHandler(lvNews, adapter, lvNews_foot_more, lvNews_foot_progress, pageSize);
        loadLvNewsData(lvNewsHandler, 1);
    }

    /**
     * Each call creates a new findCircleAsync with its own executor. Only the refresh flag and the
     * footer tag checks made by callers keep two loads from overlapping.
     */
    private void loadLvNewsData(Handler handler, int what) {
        new findCircleAsync(handler, what).execute();
    }

    private void setListener() {
        commendRetryBtn.setOnClickListener(this);
        lvNews.setOnItemClickListener(this);
        lvNews.setOnScrollListener(this);
        lvNews.setOnRefreshListener(this);
        findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
    }


    /**
     * The footer is inflated and added before any adapter is set; searchLayout reports onSearch
     * and onClear back to this activity.
     */
    public void initviewcontrol() {
        queryBtn = findViewById(R.id.a_topbar_right_btn);
        queryBtn.setVisibility(View.INVISIBLE);
        titleTv = findViewById(R.id.a_topbar_title_text);
        titleTv.setText(getString(R.string.announcement_notice));
        tv_noresult = findViewById(R.id.tv_noresult);
        commendRetryBtn = findViewById(R.id.retry_btn);
        searchLayout = findViewById(R.id.search_layout);
        loadLayout = findViewById(R.id.loadLayout);
        lvNews = findViewById(R.id.announcementListView);

        lvNews_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
        lvNews_foot_more = lvNews_footer.findViewById(R.id.listview_foot_more);
        lvNews_foot_progress = lvNews_footer.findViewById(R.id.listview_foot_progress);
        // The footer is added as selectable, so taps on it reach onItemClick, which ignores them.
        lvNews.addFooterView(lvNews_footer, null, true);

        lvNews.setFooterDividersEnabled(false);
        lvNews.setHeaderDividersEnabled(false);
        searchLayout.setSearchListener(this);
        searchLayout.setSearchAction(1);
    }

    @Override
    public void onClear() {
        // Resets to page 1 and rebuilds the handler, so the new handler captures the adapter that
        // exists by now.
        try {
            list.clear();
            pageIndex = 1;
            initFrameListViewData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.retry_btn:
                try {
                    // Retries as an action-1 load and reuses whatever pageIndex currently holds.
                    loadLvNewsData(lvNewsHandler, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.a_topbar_left_btn:
                // Hides the keyboard from the search field before closing; the case then falls
                // through to the empty default.
                imm.hideSoftInputFromWindow(searchLayout.getWindowToken(), 0);
                finish();
            default:
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (adapterView.getId() == R.id.announcementListView) {
            // Position 0 is the row before the data and the footer holds no data, so the data
            // index is i - 1. For example, tapping position 3 opens cloneList.get(2).
            if (i == 0 || view == lvNews_footer) {
                return;
            }
            if (cloneList != null && cloneList.size() > 0) {
                AnnounceInfoVo businessInfoVo = cloneList.get(i - 1);
                WebLibraryInit.getInstant();
                Intent intent = new Intent(this, BulletinDetailBrowserActivity.class);
                // The detail file name joins id and version; for example, id 42 and version 3 give
                // "42_3.html".
                String fileName = businessInfoVo.getId() + "_" + businessInfoVo.getVersion() + ".html";
                intent.putExtra("id", businessInfoVo.getId());
                intent.putExtra("fileName", fileName);
                intent.putExtra("app_name", "公告详情");
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onPause() {
        // On leaving the screen, marks reminders of kind "2" as read, then sends two local
        // broadcasts. The second has type 21 and carries whether a red dot remains after the
        // clearing.
        WorkRemindModel.clearRemindRead("2");
        Intent intent = new Intent("com.bramero.vwechat.workCircleWarn");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        Intent intent1 = new Intent("com.bramero.vwechat.V1");
        intent1.putExtra("type", 21);
        intent1.putExtra("isHasNew", WorkRemindModel.hasRedDot());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);
        super.onPause();
    }

    @Override
    public void onRefresh() {
        // A pull refresh starts a request only when rows are already shown and no refresh is in
        // flight; on an empty list the gesture loads nothing.
        if (cloneList != null && cloneList.size() > 0 && !refresh) {
            refresh = true;
            loadLvNewsData(lvNewsHandler, 2);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This activity is the registered scroll listener, so it passes each event on to lvNews.
        lvNews.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        lvNews.onScrollStateChanged(view, scrollState);
        // No load more happens until at least one row has been shown.
        if (cloneList.isEmpty()) {
            return;
        }
        boolean scrollEnd = false;
        try {
            // The end is reached when the footer row is the last visible row. getPositionForView
            // can throw, and that counts as not at the end.
            if (view.getPositionForView(lvNews_footer) == view.getLastVisiblePosition())
                scrollEnd = true;
        } catch (Exception e) {
            scrollEnd = false;
        }

        int lvDataState = 0;
        try {
            // A missing or non-numeric tag leaves the state at 0, which never triggers loading.
            lvDataState = Integer.parseInt(lvNews.getTag().toString());
        } catch (Exception e) {
        }
        // Only state 1 starts a load. Setting tag 2 at once keeps repeated scroll events from
        // requesting the same page twice until the handler sets a new state.
        if (scrollEnd && lvDataState == 1 && !refresh) {
            lvNews.setTag(2);
            lvNews_foot_more.setText(R.string.load_ing);
            lvNews_foot_progress.setVisibility(View.VISIBLE);
            pageIndex++;
            loadLvNewsData(lvNewsHandler, 3);
        }
    }

    @Override
    public void onSearch(String searchText) {
        // The new pattern applies when rows are next drawn. The list is emptied and page 1 is
        // requested; the background task reads the search text at request time.
        highLightUtil.setPattern(searchText);
        try {
            list.clear();
            pageIndex = 1;
            loadLvNewsData(lvNewsHandler, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void handleLvData(int what, Object objData, int need2Add) {
    }

    /**
     * Runs one request. execute calls onPreExecute on the caller's thread and doInBackground on
     * the task's executor, then posts onPostExecute to the main looper. action 1 is a first,
     * search or retry load, 2 is a pull refresh and 3 is a load more.
     */
    class findCircleAsync {
        Handler handler = null;
        int action = 0;
        ExecutorService executor;
        Handler mainHandler;

        public findCircleAsync(Handler handler, int action)  {
            this.handler = handler;
            this.action = action;
            // Each task gets a new single-thread executor, and it is not shut down here.
            this.executor = Executors.newSingleThreadExecutor();
            this.mainHandler = new Handler(Looper.getMainLooper());
        }

        private ArrayList<AnnounceInfoVo> doInBackground(final Object... params)  {
            Message msg = new Message();
            ArrayList<AnnounceInfoVo> interestCircleInfoList = new ArrayList<AnnounceInfoVo>();
            try {

                AnnouncementListActivity mContext = AnnouncementListActivity.this;
                HashMap<String, String> map = new HashMap<String, String>();

                // The search text is read from the view on the background thread each time a
                // request is made, so later pages use whatever the field holds then.
                String searchText = StringUtils.defaultIfEmpty(searchLayout.getText()+"");
                // A pull refresh restarts at page 1 and discards the accumulated pages before the
                // new page is appended.
                if (action == 2) {// 下拉刷新
                    refreshFlag = "1";
                    pageIndex = 1;//刷新不做加法
                    list.clear();
                } else if (action == 3) {// 加载更多
                    refreshFlag = "2";
                } else {
                    refreshFlag = "0";
                }

                map.put("userName", LoginUtil.getMemberID(mContext));
                map.put("content", searchText);               //查询信息
                map.put("pageIndex", pageIndex + "");            //查询第几页
                map.put("pageSize", "10");
                // Sends request code "2001" with the parameters above through requestAES; a null
                // reply leaves the result list empty.
                String str = HttpUtil.getInstance().requestAES(map, "2001");
                if (str != null) {
                    JSONObject jsonObject = JSON.parseObject(str);
                    if (jsonObject != null) {
                        // response_desc and response_code are kept in fields for onPostExecute.
                        // response_body is itself a JSON string that holds announcementInfoList.
                        JSHStatusMsg = jsonObject.getString("response_desc");
                        JSHStatus = jsonObject.getString("response_code");
                        JSONObject json = JSON.parseObject(jsonObject.getString("response_body"));

                        JSONArray jsonArray = JSON.parseArray(json.getString("announcementInfoList"));
                        // Blank array entries are skipped. An empty or absent array clears the
                        // accumulated list, even on a load more.
                        if (jsonArray != null && jsonArray.size() > 0) {
                            interestCircleInfoList.clear();
                            for (int i = 0; i < jsonArray.size(); i++) {
                                String eventJsonStr = jsonArray.getString(i);
                                if (!StringUtils.isEmpty(eventJsonStr)) {
                                    businessInfo = new AnnounceInfoVo();
                                    businessInfo = JSON.parseObject(eventJsonStr, AnnounceInfoVo.class);
                                    interestCircleInfoList.add(businessInfo);
                                }
                            }
                        } else {
                            list.clear();
                        }
                    }
                }
                msg.what = interestCircleInfoList.size();
                msg.obj = interestCircleInfoList;
                // When there is no network, the count is replaced with -2 even if items were
                // parsed.
                if (!NetworkUtils.isAvailable(AnnouncementListActivity.this))
                    msg.what = -2;
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including a missing response_body, reports -1 and passes the
                // exception as obj.
                msg.what = -1;
                msg.obj = e;
            }
            // The handler may process this message before the items are appended to list.
            // onPostExecute is posted only after addAll, so fillToAdapter sees this page.
            msg.arg1 = action;
            handler.sendMessage(msg);
            list.addAll(interestCircleInfoList);
            return interestCircleInfoList;
        }

        private void onPostExecute(ArrayList<AnnounceInfoVo> interestCircleInfoList) {
            loadLayout.setVisibility(View.GONE);
            if (action == 2) {
                refresh = false;
            }
            // A success with items redraws from list. Otherwise the retry button appears and the
            // adapter is emptied; for actions 1 and 3 this happens only when pageIndex is 1, so an
            // empty later page keeps the rows already shown. A pull refresh always takes that
            // path.
            if (JSHStatus.equals("0000")) {
                if (interestCircleInfoList != null && interestCircleInfoList.size() > 0) {
                    fillToAdapter();
                } else { // 没有数据
                    if (action != 2) {
                        if (1 == pageIndex) {
                            commendRetryBtn.setVisibility(View.VISIBLE);
                            if (detect(AnnouncementListActivity.this)) {
                                Toast.makeText(AnnouncementListActivity.this, "暂无公告", Toast.LENGTH_SHORT).show();
                            }
                            if (adapter != null) {
                                adapter.setInterestCircleInfoList(new ArrayList<AnnounceInfoVo>());
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        commendRetryBtn.setVisibility(View.VISIBLE);
                        if (detect(AnnouncementListActivity.this)) {
                            Toast.makeText(AnnouncementListActivity.this, "暂无公告", Toast.LENGTH_SHORT).show();
                        }
                        if (adapter != null) {
                            adapter.setInterestCircleInfoList(new ArrayList<AnnounceInfoVo>());
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else {
                // Non-"0000" replies follow the same rules as an empty success.
                if (action != 2) {
                    if (1 == pageIndex) {
                        commendRetryBtn.setVisibility(View.VISIBLE);
                        if (detect(AnnouncementListActivity.this)) {
                            Toast.makeText(AnnouncementListActivity.this, "暂无公告", Toast.LENGTH_SHORT).show();
                        }
                        if (adapter != null) {
                            adapter.setInterestCircleInfoList(new ArrayList<AnnounceInfoVo>());
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    commendRetryBtn.setVisibility(View.VISIBLE);
                    if (detect(AnnouncementListActivity.this)) {
                        Toast.makeText(AnnouncementListActivity.this, "暂无公告", Toast.LENGTH_SHORT).show();
                    }
                    if (adapter != null) {
                        adapter.setInterestCircleInfoList(new ArrayList<AnnounceInfoVo>());
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        /**
         * The full loading view appears only for action 1, because refresh and load more have
         * their own indicators. The retry button stays hidden until onPostExecute decides whether
         * to show it.
         */
        private void onPreExecute() {
            if (action != 2 && action != 3) {
                loadLayout.setVisibility(View.VISIBLE);
            } else {
                loadLayout.setVisibility(View.GONE);
            }
            commendRetryBtn.setVisibility(View.GONE);
        }

        /**
         * params are passed to doInBackground, which does not read them.
         */
        public void execute(final Object... params) {
            onPreExecute();
            this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<AnnounceInfoVo> result = doInBackground(params);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecute(result);
                        }
                    });
                }
            });

        }
    }

    /**
     * 在后台线程清理多余的公告
     */
    void updateGGList() {
        // Uses its own executor, and any exception from deleteMoreGG is swallowed so the list
        // screen is unaffected.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    GGUtil.deleteMoreGG();
                } catch (Exception e) {
                }

            }
        });
    }

}
