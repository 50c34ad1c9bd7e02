/*
 * Shows the current user's meetings as a pull-to-refresh list whose rows are coloured and labelled
 * by meeting status. Each onResume calls myInitData(0), which sends a broadcast, runs an AsyncTask
 * that posts userId, username, pageIndex and pageSize to the server's meeting list endpoint, and
 * then calls dealWithResult on the UI thread. dealWithResult refills listItems from the JSON and
 * sends a Message to handler, which builds or refreshes the adapter and sets curLvDataState and
 * the footer text from the list size. Scrolling to the footer while curLvDataState is 1 reloads
 * with pageSize 40, and pull-to-refresh reloads with pageSize 20. Row labels compare each
 * meeting's start time with the server time saved in refreshTime.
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
import com.bramero.vwechat.VWeChatApplication;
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
public class MeetingListActivity extends BaseActivity {


    // Pull-to-refresh list; its item click ignores position 0 and the footer, and each row sets
    // its own click listener in getView.
    PullToRefreshListView lv_list;
    MyListAdapter adapter;

    // Footer added under the list; it shows the load text and the spinner that blocks repeat
    // loads.
    private View lvComment_footer;
    private TextView lvComment_foot_more;
    private ProgressBar lvComment_foot_progress;

    // Footer state set by handler: 4 for no data, 3 when fewer items than pageSize came back, 1
    // for a full page. Only 1 lets the scroll listener load more.
    private int curLvDataState;
    private Intent intent;

    Button btn_edit;
    LinearLayout ll_cancel, ll_create;

    // Filled only in dealWithResult, which runs in onPostExecute on the UI thread. The adapter
    // keeps its own copy of this list.
    private List<MeetingList> listItems = new ArrayList<>();
    LoadingDialog dlg;

    String currentUser,currentUsername;

    MeetingDao mDao;

    MeetingDBHelp dbHelp = null;
    SQLiteDatabase database = null;

    private ACache mCache;

    // The server's "serverTime" from the last good response. Row labels and detail state measure
    // start times against it, not against the device clock.
    String refreshTime = "";

    // Nothing in this class changes it, so every request asks for page 1; loading more asks for a
    // larger page rather than the next one.
    int pageIndex = 1;
    private static final int myPageSize = 20;

    // 20 for the first load and for pull-to-refresh, 40 after a load-more scroll.
    int pageSize = myPageSize;

    // No-arg Handler on the thread that creates the activity. msg.what picks the action: 0 is a
    // failed request, 1 is a first load or refresh (adapter rebuilt), 2 is a load-more (data
    // swapped into the existing adapter). msg.arg1 holds the request type.
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (dlg != null && dlg.isShowing()) {
                        dlg.dismiss();
                        dlg.cancel();
                    }
                    UIHelper.ToastMessage(MeetingListActivity.this, "连接异常,请检查网络");
                    // On failure the adapter is rebuilt from whatever listItems holds. That is the
                    // previous data for an empty response, or the rows parsed before a JSON error.
                    adapter = new MyListAdapter(MeetingListActivity.this, listItems);
                    lv_list.setAdapter(adapter);
                    break;
                case 1:
                    if (dlg != null && dlg.isShowing()) {
                        dlg.dismiss();
                        dlg.cancel();
                    }
                    adapter = new MyListAdapter(MeetingListActivity.this, listItems);
                    lv_list.setAdapter(adapter);
                    break;
                case 2:
                    // Copies the new rows into the adapter. Only the size branches below call
                    // notifyDataSetChanged.
                    adapter.setChatList(listItems);
                    break;

            }

            // Footer state from the count, e.g. pageSize 20: 0 items gives 4, 12 gives 3, 20 gives
            // 1. If more items than pageSize come back, no branch runs and the state and text stay
            // as they were.
            System.out.println("gao -----list长度：" + listItems.size() + "   pageSize长度：" + pageSize);
            // 数据为空
            if (listItems.size() == 0) {
                curLvDataState = 4;
                lvComment_foot_more.setText(R.string.load_empty);
                // 完全显示
            } else if (listItems.size() < pageSize) {
                curLvDataState = 3;
                adapter.notifyDataSetChanged();
                lvComment_foot_more.setText(R.string.load_full);
                // 不完全显示
            } else if (listItems.size() == pageSize) {
                curLvDataState = 1;
                adapter.notifyDataSetChanged();
                lvComment_foot_more.setText(R.string.load_more);
            }
            // Hiding the spinner here lets the scroll listener start the next load, because that
            // listener checks for GONE.
            lvComment_foot_progress.setVisibility(View.GONE);
//刷新listview
            if (msg.arg1 == 3) {
                // Only pull-to-refresh (type 3) resets the header, stamping it with the device's
                // local time, and scrolls back to the top.
                lv_list.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
                lv_list.setSelection(0);
            }
        }

        ;
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_main_list);
        // The DAO singleton takes the application context so it does not hold this activity.
        mDao = MeetingDao.getInstance(VWeChatApplication.getInstance().getApplicationContext());
        // Cache that supplies the logged-in user's number in initView.
        mCache = ACache.get(this);
        initView();
        initListener();


    }

    @Override
    protected void onDestroy() {
        // Closes the database before its helper, each only when it was set.
        if (database != null) {
            database.close();
        }
        if (dbHelp != null) {
            dbHelp.close();
        }

        super.onDestroy();
    }

    // Views must exist and the footer must be attached before initListener runs, since the
    // listeners use them. currentUser and currentUsername are set here and read later by each
    // background request.
    private void initView() {
        lvComment_footer = getLayoutInflater().inflate(R.layout.listview_footer1, null);
        lvComment_foot_more = (TextView) lvComment_footer.findViewById(R.id.listview_foot_more);
        lvComment_foot_progress = (ProgressBar) lvComment_footer.findViewById(R.id.listview_foot_progress);
        btn_edit = (Button) findViewById(R.id.btn_edit);
        ll_cancel = (LinearLayout) findViewById(R.id.ll_cancel);
        ll_create = (LinearLayout) findViewById(R.id.ll_create);

        lv_list = (PullToRefreshListView) findViewById(R.id.lv_list);

        // The footer goes on before any adapter is set, which happens later in handler.
        lv_list.addFooterView(lvComment_footer);


        currentUser = mCache.getAsString("userName");
        WeixinService mWeixinService = new WeixinService();
        // Turns the cached user number into a display name that is sent with each request.
        currentUsername = mWeixinService.getWeixinMenberNameByNum(currentUser, this);


    }

    // type is 0 for the resume load, 1 for load-more and 3 for pull-to-refresh. It is passed
    // through dealWithResult into msg.arg1.
    private void myInitData(final int type) {
        //刷新通知栏
        Intent m_Intent = new Intent("com.bramero.vwechat.workCircleWarn");
        // Each load first broadcasts this action with these extras.
        m_Intent.putExtra("WORK_TYPE", 1003);
        m_Intent.putExtra("IS_SHOW", false);
        sendBroadcast(m_Intent);
        // Only the resume load shows a blocking dialog; load-more uses the footer spinner and
        // refresh uses the header.
        if(type==0) {
            dlg = new LoadingDialog(MeetingListActivity.this, R.style.dialogNeed, "请稍候...");
            dlg.show();
        }
        // The network call runs off the UI thread, and onPostExecute brings the result back to it.
        // pageIndex and pageSize are read when the task runs, so changes made before execute are
        // used.
        new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... param) {
                HashMap<String, String> param2 = new HashMap<String, String>();
                param2.put("userId", currentUser);
                param2.put("username", currentUsername);
                param2.put("pageIndex", pageIndex + "");
                param2.put("pageSize", pageSize + "");
                String content = URLClientUtil.AccessWeb(param2, URLConnect.getUrl(getApplicationContext()) + "meeting.do?act=getMeetingList");
                return content;
            }

            protected void onPostExecute(String result) {
                dealWithResult(result, type);
            }

        }.execute();
    }

    // An empty string means the request failed. Any other string is parsed, and a JSON error sends
    // what 0.
    private void dealWithResult(String result, int type) {
        Message msg = new Message();
        msg.arg1 = type;
        if (result.equals("")) {
            msg.what = 0;
            handler.sendMessage(msg);
        } else {
            try {
                // The list is cleared before parsing, so each response replaces the rows rather
                // than adding to them.
                listItems.clear();
                JSONObject jsonObject = new JSONObject(result);
                // Throws if "resultData" or "serverTime" is missing, which goes to the catch.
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
                    // Extra fields use the reserve setters: reserver1 holds talkStatus, reserver2
                    // the current user and reserver3 the server's reserve3.
                    info.setReserver1(getEmpty(jsonObject2.getString("talkStatus")));
                    info.setMeetingAboutName(getEmpty(jsonObject2.getString("toUserName")));
                    info.setReserver2(currentUser);
                    info.setReserver3(getEmpty(jsonObject2.getString("reserve3")));
                    listItems.add(info);
                }
                // Types 0 and 3 rebuild the adapter (what 1); type 1 updates the existing one
                // (what 2).
                if (type == 0 || type == 3) {
                    msg.what = 1;
                } else {
                    msg.what = 2;
                }
                handler.sendMessage(msg);
            } catch (Exception e) {
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }
    }

    // Turns null into an empty string so later equals and split calls get a string.
    String getEmpty(String param) {
        return param == null ? "" : param;
    }

    private void initListener() {
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击头部、底部栏无效
                if (position == 0 || view == lvComment_footer)
                    return;

            }
        });
        // 为ListView绑定滚动事件
        lv_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Forwarded first so the pull-to-refresh list still sees every scroll state
                // change.
                lv_list.onScrollStateChanged(view, scrollState);
                if (listItems.size() == 0) {
                    return;
                }
                boolean isLvBottom = false;
                try {
                    // The list is at the bottom when the footer is the last visible row. Any
                    // exception from the lookup just leaves isLvBottom false.
                    if (view.getPositionForView(lvComment_footer) == view.getLastVisiblePosition()) {
                        isLvBottom = true;
                    }
                } catch (Exception e) {
                }
                // A visible spinner means a load is already running, so this stops duplicate
                // requests during repeated scroll events.
                if (lvComment_foot_progress.getVisibility() == View.GONE && isLvBottom) {
                    if (curLvDataState == 1) {
                        lvComment_foot_more.setText(R.string.load_ing);
                        lvComment_foot_progress.setVisibility(View.VISIBLE);
                        // 显示两页
                        pageSize = 40;
                        myInitData(1);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lv_list.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        lv_list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh goes back to one page of 20 after any load-more.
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
        ll_create.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeetingListActivity.this, CreateMeettingActivity.class);
                startActivity(intent);
                // This list closes once creation starts; the shown code does not return to it.
                finish();
            }
        });
    }

    // The adapter holds its own copy of the rows, so changes to listItems show only after a new
    // adapter or setChatList.
    public class MyListAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private List<MeetingList> meetingList = new ArrayList<MeetingList>();
        /**
         * Parses both startTime and serverTime, so both must be "yyyy-MM-dd HH:mm:ss".
         */
        private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        public MyListAdapter(Context context, List<MeetingList> meetingList) {
            layoutInflater = LayoutInflater.from(context);
            this.meetingList.clear();
            this.meetingList.addAll(meetingList);
        }

        public void setChatList(List<MeetingList> chatList) {
            this.meetingList.clear();
            this.meetingList.addAll(chatList);
        }

        @Override
        public int getCount() {
            return meetingList != null ? meetingList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the MeetingList.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint({"NewApi", "ResourceAsColor"})
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final int pos = position;
            final MyListAdapter.ListItemsView listItemsView;
            // Recycled rows reuse the view holder stored in the tag, so changeState must set every
            // colour and label each time.
            if (convertView == null) {
                listItemsView = new MyListAdapter.ListItemsView();
                // 获取list_item布局文件的视图
                convertView = layoutInflater.inflate(
                        R.layout.meeting_main_list_item, null);
                listItemsView.ll_all_bg = (LinearLayout) convertView.findViewById(R.id.ll_all_bg);
                listItemsView.tv_meeting_theme = (TextView) convertView.findViewById(R.id.tv_meeting_theme);
                listItemsView.iv_fujian = (ImageView) convertView.findViewById(R.id.iv_fujian);
                listItemsView.tv_about_name = (TextView) convertView
                        .findViewById(R.id.tv_about_name);
                listItemsView.tv_meeting_time = (TextView) convertView
                        .findViewById(R.id.tv_meeting_time);
                listItemsView.tv_meeting_state = (TextView) convertView
                        .findViewById(R.id.tv_meeting_state);
                // 设置控件集到convertView
                convertView.setTag(listItemsView);
            } else {
                listItemsView = (MyListAdapter.ListItemsView) convertView.getTag();
            }

            final MeetingList info = meetingList.get(pos);

            //会议状态修改逻辑
            changeState(listItemsView, info);

            // 为item绑定事件
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the activity's intent field; each click overwrites it.
                    intent = new Intent(MeetingListActivity.this, MeetingDetailActivity.class);
                    intent.putExtra("meetingId", info.getMeetingId());
                    intent.putExtra("meetingTheme", info.getMeetingTheme());
                    intent.putExtra("meetingAboutName", info.getMeetingAboutName());
                    intent.putExtra("meetingCreaterId", info.getMeetingCreaterId());
                    intent.putExtra("talkStatus", info.getReserver1());
                    intent.putExtra("meetingType", info.getMeetingType());
                    intent.putExtra("meetingContent", info.getMeetingContent());
                    intent.putExtra("meetingFile", info.getMeetingFile());
                    // meetingState for the detail screen: status "0" gives "0", any status other
                    // than "0" or "1" gives "2". Status "1" starting more than 10 minutes after
                    // server time gives "1", otherwise "0". Example: start 10:30:00, server
                    // 10:15:00 gives td 900000 ms, 15 minutes, so "1" and meetingStateInt 1.
                    if (info.getMeetingType().equals("0")) {
                        intent.putExtra("meetingState", "0");
                    } else if (info.getMeetingType().equals("1")) {
                        try {
                            long td = sdf.parse(info.getMeetingTime()).getTime() - sdf.parse(refreshTime).getTime();
                            if (td < 0) {
                                intent.putExtra("meetingState", "0");
                            } else {
                                int delayMin = (int) (td / 1000 / 60);
                                intent.putExtra("meetingState", delayMin > 10 ? "1" : "0");
                                intent.putExtra("meetingStateInt", delayMin > 10 ? 1 : 0);
                            }
                        } catch (ParseException e) {
                            System.out.println(e);
                        }
                    } else {
                        intent.putExtra("meetingState", "2");
                    }
                    startActivity(intent);
                }
            });

            return convertView;
        }

        /**
         * Colours follow status "0", "1" or anything else. Status "1" also shows a countdown from
         * refreshTime to the start time.
         */
        private void changeState(ListItemsView listItemsView, MeetingList info) {
            if (info.getMeetingType().equals("0")) {
                listItemsView.ll_all_bg.setBackgroundColor(getResources().getColor(R.color.meeting_red));
                listItemsView.tv_meeting_theme.setTextColor(getResources().getColor(R.color.black));
                listItemsView.tv_about_name.setTextColor(getResources().getColor(R.color.meeting_blue));
                listItemsView.tv_meeting_time.setTextColor(getResources().getColor(R.color.meeting_gray));
                listItemsView.tv_meeting_state.setTextColor(getResources().getColor(R.color.meeting_red));
                listItemsView.tv_meeting_state.setText("进行中...");
            } else if (info.getMeetingType().equals("1")) {
                listItemsView.ll_all_bg.setBackgroundColor(getResources().getColor(R.color.meeting_blue));
                listItemsView.tv_meeting_theme.setTextColor(getResources().getColor(R.color.black));
                listItemsView.tv_about_name.setTextColor(getResources().getColor(R.color.meeting_blue));
                listItemsView.tv_meeting_time.setTextColor(getResources().getColor(R.color.meeting_gray));
                listItemsView.tv_meeting_state.setTextColor(getResources().getColor(R.color.meeting_red));
                try {
                    // Example: td 45000 ms gives 0 minutes, so "45秒". td 1500000 ms gives "25分钟".
                    // Over 30 minutes shows "未开始". A td under 1000 ms or not above 0 shows "即将开始".
                    long td = sdf.parse(info.getMeetingTime()).getTime() - sdf.parse(refreshTime).getTime();
                    if (td <= 0) {
                        listItemsView.tv_meeting_state.setText("即将开始");
                    } else {
                        int delayMin = (int) (td / 1000 / 60);
                        int delaySecond = (int) (td / 1000);
                        if (delayMin == 0) {
                            listItemsView.tv_meeting_state.setText(delaySecond == 0 ? "即将开始" : (delaySecond + "秒"));
                        } else {
                            listItemsView.tv_meeting_state.setText(delayMin > 30 ? "未开始" : (delayMin + "分钟"));
                        }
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
            listItemsView.tv_meeting_theme.setText(info.getMeetingTheme());
            listItemsView.tv_meeting_time.setText(info.getMeetingTime());
            String aboutName = info.getMeetingAboutName();
            // With more than six comma-separated names, for example seven, the full string stays
            // and "等人" is added after it.
            if (aboutName.split(",").length > 6) {
                aboutName += "等人";
            }
            listItemsView.tv_about_name.setText(aboutName);
        }

        /**
         * Holder for one row's views, cached in the row's tag so lookups happen only when a row is
         * inflated.
         */
        public final class ListItemsView {
            LinearLayout ll_all_bg;
            TextView tv_meeting_theme;
            ImageView iv_fujian;
            TextView tv_about_name;
            TextView tv_meeting_time;
            TextView tv_meeting_state;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press closes the screen. The method returns false for every key, so default
        // handling still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        return false;
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Resets the pull-to-refresh header when coming back to this screen; onResume then
        // reloads.
        lv_list.onRefreshComplete();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first start and on every return, always with type 0 and its loading dialog.
        // pageSize keeps its current value.
        myInitData(0);
    }

}
