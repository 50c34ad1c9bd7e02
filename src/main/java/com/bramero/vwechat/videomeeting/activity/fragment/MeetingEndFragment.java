/*
 * Shows finished meetings in a paged, pull-to-refresh list and opens a meeting's details on tap.
 * loadMoreData requests one page from MeetingHttpUtil, starting at page 1 on refresh and advancing
 * pagePosition after each success; the load-more wrapper calls it again while more pages remain.
 * Results and errors are not applied inside the callback but posted as Messages to mHandler, which
 * makes every view change (list visibility, appended rows, the load-more flag and stopping the
 * refresh spinner) in the order the messages were sent.
 */
package com.bramero.vwechat.videomeeting.activity.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.R;
import com.bramero.vwechat.videomeeting.activity.VideoReserveActivity;
import com.bramero.vwechat.videomeeting.activity.adapter.BaseAdapter;
import com.bramero.vwechat.videomeeting.activity.adapter.LoadMoreAdapterWrapper;
import com.bramero.vwechat.videomeeting.activity.adapter.MeetingListAdapter;
import com.bramero.vwechat.videomeeting.activity.bean.MeetingListBean;
import com.bramero.vwechat.videomeeting.dao.MeetingHttpUtil;

import java.util.List;

/**
 * 结束会议
 *
 */
public class MeetingEndFragment extends Fragment {
    private RecyclerView mRecyclerView;
    private MeetingListAdapter adapter;
    public Activity mActivity;
    /**
     * Next page number to request; reset to 1 on refresh and incremented only after a successful
     * response.
     */
    private int pagePosition = 1;
    /**
     * Load-more wrapper around adapter and the adapter the RecyclerView actually shows, while rows
     * are appended to the inner adapter.
     */
    private BaseAdapter mAdapter;
    private ImageView chkNoVideo;

    private SwipeRefreshLayout swiperereshlayout;

    private void initAdapter() {

        adapter = new MeetingListAdapter(mActivity);
        adapter.setOnclickListener(new BaseAdapter.onClickListener<MeetingListBean>() {
            @Override
            public void onClick(MeetingListBean object) {
                // The tapped meeting travels to VideoReserveActivity as a JSON string under the
                // MeetingListBean extra, together with type 3.
                String meetingListBeanStr = JSON.toJSONString(object);
                Intent intent = new Intent(mActivity, VideoReserveActivity.class);
                intent.putExtra("type", 3);
                intent.putExtra("MeetingListBean", meetingListBeanStr);
                startActivityForResult(intent, 11);
            }
        });
        // The wrapper's OnLoad callback fetches the next page without clearing existing rows.
        mAdapter = new LoadMoreAdapterWrapper(adapter, new LoadMoreAdapterWrapper.OnLoad() {
            @Override
            public void load() {
                loadMoreData(false);
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity,LinearLayoutManager.VERTICAL,false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * Synchronized so that concurrent callers, such as a refresh and a load-more triggered
     * together, do not interleave their page reset and request setup.
     */
    private synchronized void loadMoreData(boolean isRefresh) {

        // A refresh empties the rows and redraws at once, turns off the load-more state and
        // rewinds to page 1 before requesting.
        if (isRefresh) {
            adapter.getDataSet().clear();
            mAdapter.notifyDataSetChanged();
            showHasMore(false);
            pagePosition = 1;
        }
        System.out.println(1);
        MeetingHttpUtil.getInstance().GetMeetingList(mActivity, pagePosition, 2, new MeetingHttpUtil.httpListener() {
            @Override
            public void onFailure(String msg) {
                // On failure, the error toast (what 1) is posted first and then the refresh
                // spinner is stopped (what 0).
                Message msg2 = new Message();
                msg2.what = 1;
                msg2.obj = msg;
                mHandler.sendMessage(msg2);
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void onSuccess(Object obj) {

                JSONObject result = (JSONObject) obj;
                List<MeetingListBean> list = JSON.parseArray(result.getJSONArray("data").toJSONString(), MeetingListBean.class);

                // The empty state is shown only when the very first page is empty, checked before
                // pagePosition is incremented; an empty later page leaves the list visible.
                showNodata((list == null || list.size() == 0) && pagePosition == 1);

                pagePosition++;
                addContactsList(list);
                // nums is compared against the already incremented page number: with nums 3, after
                // page 3 loads pagePosition becomes 4, and 4 <= 3 is false, so loading stops. The
                // cast requires nums to be an integer.
                showHasMore(pagePosition <= (int) result.get("nums"));
                mHandler.sendEmptyMessage(0);
            }
        });

    }

    /**
     * Bound to the looper of the thread that creates the fragment, so view updates run on that
     * thread whichever thread the HTTP callbacks arrive on. Codes: 0 stops refreshing, 1 shows the
     * error, 2 toggles the empty state, 3 sets the load-more flag, 4 appends rows.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    swiperereshlayout.setRefreshing(false);

                    break;
                case 1:
                    String err = String.valueOf(msg.obj);
                    // The fragment may already be detached when a failure arrives, because
                    // onDetach nulls mActivity.
                    if (mActivity != null) {
                        Toast.makeText(mActivity, "获取结束会议列表失败" + err, Toast.LENGTH_LONG).show();
                    }
                    break;
                case 2:
                    // A value of true hides the list and shows the empty image; false does the
                    // reverse.
                    boolean nodata = (boolean) msg.obj;
                    if (nodata) {
                        mRecyclerView.setVisibility(View.GONE);
                        chkNoVideo.setVisibility(View.VISIBLE);
                    } else {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        chkNoVideo.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    boolean hasMore = (boolean) msg.obj;
                    ((LoadMoreAdapterWrapper) mAdapter).setHasMoreData(hasMore);
                    break;
                case 4:
                    List<MeetingListBean> list = (List<MeetingListBean>) msg.obj;
                    // Rows go to the inner adapter, not to the wrapper.
                    adapter.appendData(list);
                    break;
            }
        }
    };


    private void showNodata(boolean nodata) {
        Message msg2 = new Message();
        msg2.what = 2;
        msg2.obj = nodata;
        mHandler.sendMessage(msg2);
    }

    public void addContactsList(List<MeetingListBean> list) {
        Message msg2 = new Message();
        msg2.what = 4;
        msg2.obj = list;
        mHandler.sendMessage(msg2);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // Kept as an Activity for the adapters, intents and toasts, and cleared again in onDetach.
        mActivity = (Activity) activity;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.meeting_end_fragment, container, false);
        mRecyclerView = view.findViewById(R.id.recycleView);

        chkNoVideo = view.findViewById(R.id.chkNoVideo);
        swiperereshlayout = view.findViewById(R.id.swipeRefreshLayout);
        swiperereshlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadMoreData(true);
            }
        });
        // Adapter setup needs mRecyclerView, so it runs only after the views have been found.
        initAdapter();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;

    }


    public void showHasMore(boolean hasMore) {
        Message msg2 = new Message();
        msg2.what = 3;
        msg2.obj = hasMore;
        mHandler.sendMessage(msg2);
    }
}
