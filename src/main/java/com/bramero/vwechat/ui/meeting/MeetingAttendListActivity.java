/*
 * Shows a paged list of meetings the current user attends, loaded from the server and refreshed by
 * pull-down or by scrolling to the footer. myInitData posts the request on an AsyncTask,
 * dealWithResult parses the JSON into the shared listItems buffer, and handler, on the main
 * thread, rebuilds or updates the adapter and sets the footer state in curLvDataState. Paging
 * keeps pageIndex at 1 and doubles pageSize, so each response holds every row loaded so far.
 * onCreate starts no request: refresh() or setStatus() runs the first load. Tapping a row opens
 * the detail screen with a status worked out from the server time.
 */
package com.bramero.vwechat.ui.meeting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.meeting.db.MeetingDBHelp;
import com.bramero.vwechat.ui.meeting.db.MeetingDao;
import com.bramero.vwechat.ui.meeting.model.MeetingList;
import com.bramero.vwechat.ui.other.PullToRefreshListView;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.util.URLConnect;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({"UseSparseArrays", "DefaultLocale"})
public class MeetingAttendListActivity extends BaseActivity {

    Button btn_edit;
    LinearLayout ll_cancel, ll_create;
    PullToRefreshListView lv_list;

    // Shared buffer refilled by each successful response; the adapter copies it rather than
    // holding it, so changes reach the list only through setChatList or a new adapter.
    private List<MeetingList> listItems = new ArrayList<MeetingList>();// 会议页面显示


    private View lvComment_footer;// 底部加载更多布局
    private TextView lvComment_foot_more;// 加载更多
    private ProgressBar lvComment_foot_progress;// 进度条
    // Initial page size; a pull-down refresh restores pageSize to this value after load-more has
    // doubled it.
    private static final int myPageSize = 15;//分页加载数量

    // Footer state set in handler: 1 means a full page came back and more may exist, 3 means fewer
    // rows than requested, 4 means empty; only state 1 lets the scroll listener start another
    // load.
    private int curLvDataState;// 记录加载状态
    String currentUser, currentUsername;
    LoadingDialog dlg;
    private Intent intent;
    MeetingDBHelp dbHelp = null;
    SQLiteDatabase database = null;
    private ACache mCache;
    MyListAdapter adapter;
    // Empty means no filter and the status parameter is left out of the request; otherwise it
    // holds the digit string built in setStatus.
    private String status = "";//默认请求全部消息
    // Server time from the last response; the adapter subtracts it from each meeting's start time,
    // so it must parse with the adapter's date pattern.
    String refreshTime = "";//服务器时间，判断会议状态（即将开始、未开始）使用
    // Only read, never changed in this class, so every request asks for the first page.
    int pageIndex = 1; //第几页
    // Grows by doubling on load-more (15, 30, 60...) and is also the threshold handler uses to
    // decide whether more rows may exist.
    int pageSize = 15;//分页加载条数
    MeetingDao mDao;


    // Views are found before listeners are attached because initListener dereferences lv_list,
    // ll_cancel and ll_create.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_attend_list);
        mCache = ACache.get(this);
        initView();
        initListener();
    }

    // Closes the database objects only when they were set; both start as null.
    @Override
    protected void onDestroy() {
        if (database != null) {
            database.close();
        }
        if (dbHelp != null) {
            dbHelp.close();
        }
        super.onDestroy();
    }

    // The footer is added to the list here, before any adapter is set. The cached user number is
    // sent as userId and is also turned into a display name through WeixinService, which goes out
    // as username.
    private void initView() {
        //添加底部加载更多
        lvComment_footer = getLayoutInflater().inflate(R.layout.listview_footer1, null);
        lvComment_foot_more = (TextView) lvComment_footer.findViewById(R.id.listview_foot_more);
        lvComment_foot_progress = (ProgressBar) lvComment_footer.findViewById(R.id.listview_foot_progress);
        btn_edit = (Button) findViewById(R.id.btn_edit);
        ll_cancel = (LinearLayout) findViewById(R.id.ll_cancel);
        ll_create = (LinearLayout) findViewById(R.id.ll_create);
        lv_list = (PullToRefreshListView) findViewById(R.id.lv_list);
        lv_list.addFooterView(lvComment_footer);
        currentUser = mCache.getAsString("userName");
        WeixinService mWeixinService = new WeixinService();
        currentUsername = mWeixinService.getWeixinMenberNameByNum(currentUser, MeetingAttendListActivity.this);

    }

    /**
     * 请求会议列表数据
     *
     * @param type 0:初始加载（显示等待框）   1：滚动加载更多   3：下拉刷新
     * @ps:每次请求从第一页开始，加载更多时pageSize翻倍，下拉刷新时pageSize恢复初始值。
     */
    private void myInitData(final int type) {
        // 发送工作圈提醒广播（WORK_TYPE 1003，不显示）
        Intent intent = new Intent("com.bramero.vwechat.workCircleWarn");
        intent.putExtra("WORK_TYPE", 1003);
        intent.putExtra("IS_SHOW", false);
        // Sent on every call, whatever the type, before the request starts.
        MeetingAttendListActivity.this.sendBroadcast(intent);
        // Only the initial load shows the blocking dialog; handler cases 0 and 1 dismiss it, while
        // load-more and pull-down use the footer spinner and the pull header instead.
        if (type == 0) {
            dlg = new LoadingDialog(this, R.style.dialogNeed, "请稍候...");
            dlg.show();
        }
        // The HTTP call runs on a background thread; onPostExecute returns to the main thread
        // before the result is parsed.
        new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... params) {
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("userId", currentUser);
                param.put("username", currentUsername);
                param.put("ifAttend", "1");//1:参与
                // With no filter the status key is omitted entirely, not sent as an empty value.
                if (!"".equals(status)) {
                    param.put("status", status);
                }
                // Because pageIndex stays 1, a larger pageSize re-fetches from the top: pageSize
                // 30 returns rows 1 to 30, replacing the first 15.
                param.put("pageIndex", pageIndex + "");
                param.put("pageSize", pageSize + "");
                // An empty string from this call is treated as a failure in dealWithResult.
                String content = URLClientUtil.AccessWeb(param, URLConnect.getUrl(getApplicationContext()) + "meeting.do?act=getMeetingList");
                return content;
            }

            @Override
            protected void onPostExecute(String result) {
                dealWithResult(result, type);
            }

        }.execute();
    }

    /**
     * 处理网络请求结果
     *
     * @param result 结果
     * @param type   操作类型
     */
    private void dealWithResult(String result, final int type) {
        // arg1 carries the request type so handler knows whether to finish the pull-to-refresh
        // header (type 3).
        Message msg = new Message();
        msg.arg1 = type;
        // On an empty result listItems is left as it was, so handler rebuilds the adapter with the
        // previous rows.
        if (result.equals("")) {
            msg.what = 0;
            handler.sendMessage(msg);
        } else {
            try {
                // The buffer is cleared before parsing; if a key is missing partway, the exception
                // leaves only the rows parsed so far and reports failure with what 0.
                listItems.clear();
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jsonArray = jsonObject.getJSONArray("resultData");
                refreshTime = jsonObject.getString("serverTime");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
                    MeetingList info = new MeetingList();
                    info.setMeetingId(jsonObject2.getInt("pk_meeting"));
                    info.setMeetingContent(getEmpty(jsonObject2.getString("content")));
                    info.setMeetingTheme(getEmpty(jsonObject2.getString("subject")));
                    info.setMeetingFile(getEmpty(jsonObject2.getString("attach")));
                    info.setMeetingTime(getEmpty(jsonObject2.getString("startTime")));
                    info.setMeetingType(getEmpty(jsonObject2.getString("status")));
                    info.setMeetingCreaterId(getEmpty(jsonObject2.getString("fromUserId")));
                    info.setMeetingCreator(getEmpty(jsonObject2.getString("fromUserName")));
                    info.setMeetingImport(getEmpty(jsonObject2.getString("summary")));
                    info.setReserver1(getEmpty(jsonObject2.getString("talkStatus")));
                    info.setMeetingAboutName(getEmpty(jsonObject2.getString("toUserName")));
                    info.setMeetingAboutToUserID(getEmpty(jsonObject2.getString("toUserId")));
                    info.setReserver2(currentUser);//设置标识我发布和参与的会议
                    info.setReserver3(getEmpty(jsonObject2.getString("reserve3")));
                    listItems.add(info);
                }
                // Initial load and pull-down need a fresh adapter (what 1); load-more reuses the
                // current one (what 2).
                if (type == 0 || type == 3) {
                    msg.what = 1;
                } else {
                    msg.what = 2;//处理数据
                }
            } catch (Exception e) {
                msg.what = 0;
            } finally {
                // The message is sent whether parsing succeeded or threw, so the dialog and footer
                // spinner are always reset.
                handler.sendMessage(msg);
            }

        }
    }

    // Maps null to an empty string so later equals and split calls on model fields do not see
    // null.
    String getEmpty(String param) {
        return param == null ? "" : param;
    }

    // Runs on the thread that built the activity, so all list and adapter updates happen on the
    // main thread.
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg1) {
            super.handleMessage(msg1);

            switch (msg1.what) {
                case 0:
                    if (dlg != null && dlg.isShowing()) {
                        dlg.dismiss();
                        dlg.cancel();
                    }
                    // The connection toast appears only when detect returns true for this
                    // activity.
                    if (detect(MeetingAttendListActivity.this)) {
                        UIHelper.ToastMessage(MeetingAttendListActivity.this, "连接异常,请检查网络");
                    }
                    // A failed request still installs a new adapter over the current buffer, so
                    // the list shows the old rows or nothing.
                    adapter = new MyListAdapter(MeetingAttendListActivity.this, listItems);
                    lv_list.setAdapter(adapter);
                    break;
                case 1:
                    if (dlg != null && dlg.isShowing()) {
                        dlg.dismiss();
                        dlg.cancel();
                    }
                    adapter = new MyListAdapter(MeetingAttendListActivity.this, listItems);
                    lv_list.setAdapter(adapter);
                    break;
                case 2:
                    // Copies the new rows into the existing adapter; the redraw comes from the
                    // notifyDataSetChanged calls in the footer branches below.
                    adapter.setChatList(listItems);
                    break;
            }
            System.out.println("dbg -----list长度：" + listItems.size() + "   pageSize长度：" + pageSize);
            //根据列表数据长度判断底部"更多"布局显示与隐藏
            if (listItems.size() == 0) {
                curLvDataState = 4;
                lvComment_foot_more.setText(R.string.load_empty);
            } else if (listItems.size() < pageSize) {
                curLvDataState = 3;
                adapter.notifyDataSetChanged();
                lvComment_foot_more.setText(R.string.load_full);
            } else if (listItems.size() == pageSize) {
                curLvDataState = 1;
                adapter.notifyDataSetChanged();
                lvComment_foot_more.setText(R.string.load_more);
            }
            // Hiding the spinner reopens the scroll listener's in-flight guard, which loads only
            // while the spinner is GONE.
            lvComment_foot_progress.setVisibility(View.GONE);
            // Only pull-down refreshes finish the header with the current time and jump back to
            // the top row.
            if (msg1.arg1 == 3) {
                lv_list.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());//显示更新时间
                lv_list.setSelection(0);
            }
        }
    };


    private void initListener() {

        //list项点击事件
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (position == 0) {// 如果position==0，则该空间是header控件
                    return;
                } else if (view == lvComment_footer) {// 如果该空间是footer控件

                } else {

                }
            }

        });

        //监听滚动，上拉到底部时加载更多
        lv_list.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Forwarded first so the pull-to-refresh view can track scroll state itself.
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                lv_list.onScrollStateChanged(view, scrollState);
                // With no rows there is nothing to page, so the footer check is skipped.
                if (listItems.size() == 0)
                    return;
                // 是否滚动到底部
                boolean scrollEnd = false;
                try {
                    // The bottom is reached when the footer's adapter position equals the last
                    // visible position; any exception here counts as not at the bottom.
                    if (view.getPositionForView(lvComment_footer) == view.getLastVisiblePosition())
                        scrollEnd = true;
                } catch (Exception e) {
                    scrollEnd = false;
                }
                //底部是否是正在加载
                if (lvComment_foot_progress.getVisibility() == View.GONE && scrollEnd) {
                    if (curLvDataState == 1) {
                        lvComment_foot_more.setText(R.string.load_ing);
                        lvComment_foot_progress.setVisibility(View.VISIBLE);// 显示底部progressbar
                        // Doubling rather than moving to the next page: from 15 the next request
                        // asks for 30 rows starting again at page 1.
                        pageSize = 2 * (pageSize);
                        myInitData(1);
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lv_list.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        //下拉滑动重新刷新
        lv_list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            // Resets paging to the first 15 rows, then reloads as type 3, with no dialog and a
            // header update when done.
            public void onRefresh() {
                pageSize = myPageSize;
                myInitData(3);
            }
        });


        ll_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });
        // Opens the create screen and closes this list, so going back from creation does not
        // return here.
        ll_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeetingAttendListActivity.this,
                        CreateMeettingActivity.class);
                startActivity(intent);
                finish();
            }

        });

    }


    // Back (not auto-repeat) finishes the activity; false is returned for every key, so default
    // handling still runs too.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }

        return false;
    }

    // Holds its own copy of the rows; setChatList swaps the contents without notifying, so the
    // caller must call notifyDataSetChanged.
    public class MyListAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater;
        private List<MeetingList> meetingList = new ArrayList<MeetingList>();
        /**
         * Both the meeting start time and refreshTime must match this pattern, or parsing throws
         * and the status code is skipped.
         */
        private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        public MyListAdapter(Context context, List<MeetingList> mList) {
            layoutInflater = LayoutInflater.from(context);
            meetingList.clear();
            meetingList.addAll(mList);
        }

        public void setChatList(List<MeetingList> chatList) {
            meetingList.clear();
            meetingList.addAll(chatList);
        }

        @Override
        public int getCount() {
            return meetingList != null ? meetingList.size() : 0;
        }

        /**
         * Returns the position boxed as an object, not the MeetingList row.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        /**
         * View holder kept in the row's tag so recycled rows skip findViewById.
         */
        public final class ListItemsView {
            LinearLayout ll_all_bg;//背景状态颜色
            TextView tv_meeting_theme;
            ImageView iv_fujian;
            TextView tv_about_name;
            TextView tv_meeting_time;
            TextView tv_meeting_state;

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint({"NewApi", "ResourceAsColor"})
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final int pos = position;
            ListItemsView listItemsView;
            if (convertView == null) {
                listItemsView = new ListItemsView();
                //获取list_items视图
                convertView = layoutInflater.inflate(R.layout.meeting_main_list_item, null);
                //获取控件对象
                listItemsView.ll_all_bg = (LinearLayout) convertView.findViewById(R.id.ll_all_bg);
                listItemsView.tv_meeting_theme = (TextView) convertView.findViewById(R.id.tv_meeting_theme);
                listItemsView.iv_fujian = (ImageView) convertView.findViewById(R.id.iv_fujian);
                listItemsView.tv_about_name = (TextView) convertView.findViewById(R.id.tv_about_name);
                listItemsView.tv_meeting_time = (TextView) convertView.findViewById(R.id.tv_meeting_time);
                listItemsView.tv_meeting_state = (TextView) convertView.findViewById(R.id.tv_meeting_state);
                //设置控件集到convertView
                convertView.setTag(listItemsView);
            } else {
                listItemsView = (ListItemsView) convertView.getTag();
            }

            // Any exception while binding is swallowed, leaving a recycled row showing its
            // previous contents.
            try {
                final MeetingList info = meetingList.get(pos);
                changeState(listItemsView, info);

                // A new listener is attached on each bind, capturing this position's meeting so
                // recycled views open the right record.
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        intent = new Intent(MeetingAttendListActivity.this, MeetingDetailActivity.class);
                        intent.putExtra("meetingId", info.getMeetingId());
                        intent.putExtra("meetingTheme", info.getMeetingTheme());
                        intent.putExtra("meetingAboutName", info.getMeetingAboutName());
                        intent.putExtra("meetingAboutToUserId", info.getMeetingAboutToUserID());
                        intent.putExtra("meetingCreaterId", info.getMeetingCreaterId());
                        intent.putExtra("talkStatus", info.getReserver1());
                        intent.putExtra("meetingType", info.getMeetingType());
                        intent.putExtra("meetingContent", info.getMeetingContent());
                        intent.putExtra("meetingFile", info.getMeetingFile());
                        intent.putExtra("meetingAttend", "1");//当前页面代表已参加
                        intent.putExtra("meetingTime", info.getMeetingTime());
                        // meetingState is "0" for type "0", "2" for anything other than "0" or
                        // "1", and for type "1" is worked out from the time gap below; if parsing
                        // fails, no meetingState extra is added.
                        if (info.getMeetingType().equals("0")) {
                            // 进行中
                            intent.putExtra("meetingState", "0");
                        } else if (info.getMeetingType().equals("1")) {
                            // 未开始：按开会时间与服务器时间之差判断，超过10分钟传1，否则传0
                            try {
                                // Example: start 10:30:00 with server time 10:15:00 gives 900000
                                // ms, which is 15 minutes and sends "1" and 1; at server time
                                // 10:24:00 it is 6 minutes and sends "0" and 0.
                                Long offTime = sdf.parse(info.getMeetingTime()).getTime() - sdf.parse(refreshTime).getTime();
                                if (offTime < 0) {
                                    //已经开始
                                    intent.putExtra("meetingState", "0");
                                } else {
                                    // Integer division truncates: a gap of 10 min 59 s gives 10,
                                    // which is not over 10, so "0" is sent.
                                    int time = (int) (offTime / 1000 / 60);
                                    intent.putExtra("meetingState", time > 10 ? "1" : "0");
                                    intent.putExtra("meetingStateInt", time > 10 ? 1 : 0);
                                }
                            } catch (ParseException e) {
                                System.out.println(e);
                            }
                        } else {
                            // 结束
                            intent.putExtra("meetingState", "2");
                        }
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
            }

            return convertView;
        }

        /**
         * Styles the row by meeting type: "0" red, "1" blue with a countdown label, anything else
         * grey and ended, then fills in theme, time and participant names.
         */
        private void changeState(ListItemsView listItemsView, MeetingList info) {
            //进行中
            if (info.getMeetingType().equals("0")) {
                listItemsView.ll_all_bg.setBackgroundColor(getResources().getColor(R.color.meeting_red));
                listItemsView.tv_meeting_theme.setTextColor(getResources().getColor(R.color.black));
                listItemsView.tv_about_name.setTextColor(getResources().getColor(R.color.meeting_blue));
                listItemsView.tv_meeting_time.setTextColor(getResources().getColor(R.color.meeting_gray));
                listItemsView.tv_meeting_state.setTextColor(getResources().getColor(R.color.meeting_red));
                listItemsView.tv_meeting_state.setText("进行中...");
                //即将开始
            } else if (info.getMeetingType().equals("1")) {
                listItemsView.ll_all_bg.setBackgroundColor(getResources().getColor(R.color.meeting_blue));
                listItemsView.tv_meeting_theme.setTextColor(getResources().getColor(R.color.black));
                listItemsView.tv_about_name.setTextColor(getResources().getColor(R.color.meeting_blue));
                listItemsView.tv_meeting_time.setTextColor(getResources().getColor(R.color.meeting_gray));
                listItemsView.tv_meeting_state.setTextColor(getResources().getColor(R.color.meeting_red));
                try {
                    Long offTime = sdf.parse(info.getMeetingTime()).getTime() - sdf.parse(refreshTime).getTime();
                    // A gap of 45 s gives time 0 and sendTime 45, shown as "45秒"; 20 min shows
                    // "20分钟"; over 30 min shows "未开始"; a positive gap under one second gives
                    // sendTime 0 and "即将开始".
                    if (offTime <= 0) {
                        //已经开始
                        listItemsView.tv_meeting_state.setText("即将开始");
                    } else {
                        int time = (int) (offTime / 1000 / 60);
                        int sendTime = (int) (offTime / 1000);
                        listItemsView.tv_meeting_state.setText(time == 0 ? (sendTime == 0 ? "即将开始" : sendTime + "秒") : (time <= 30 ? time + "分钟" : "未开始"));
                    }
                } catch (ParseException e) {
                    System.out.println(e);
                }
            } else {
                listItemsView.ll_all_bg.setBackgroundColor(getResources().getColor(R.color.meeting_gray));
                listItemsView.tv_meeting_theme.setTextColor(getResources().getColor(R.color.meeting_gray));
                listItemsView.tv_about_name.setTextColor(getResources().getColor(R.color.meeting_gray));
                listItemsView.tv_meeting_time.setTextColor(getResources().getColor(R.color.meeting_gray));
                listItemsView.tv_meeting_state.setTextColor(getResources().getColor(R.color.meeting_gray));
                listItemsView.tv_meeting_state.setText("已结束");
            }
            listItemsView.tv_meeting_theme.setText(info.getMeetingTheme());//设置会议主题
            listItemsView.tv_meeting_time.setText(info.getMeetingTime());//设置时间

            // Names are comma-separated; with 7 or more the full string is still shown, with "等人"
            // appended.
            String temp_content = info.getMeetingAboutName();
            if (temp_content.split(",").length > 6) {
                temp_content += "等人";
            }
            listItemsView.tv_about_name.setText(temp_content);
        }
    }

    // Resets the pull header when the user returns to this screen, in case a refresh was left
    // showing.
    @Override
    protected void onRestart() {
        super.onRestart();
        lv_list.onRefreshComplete();
    }

    // Runs an initial-style load with the blocking dialog, keeping the current filter and page
    // size.
    public void refresh() {
        myInitData(0);
    }

    /**
     * 切换会议状态筛选后刷新列表
     *
     * @param i:切换到的位置：从0(全部)开始，所以减1
     */
    public void setStatus(int i) {
        if (i == 0) {
            status = "";//为全部时候传递空参数
        } else {
            status = i - 1 + "";
        }
        myInitData(0);
    }

}
