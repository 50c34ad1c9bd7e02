/*
 * Shows a paged meeting list and opens VideoReserveActivity for the tapped meeting. The flow
 * follows MeetingOnGoingFragment: loadMoreData requests page pagePosition from MeetingHttpUtil
 * with 0 as the third argument, and the callback posts numbered messages to mHandler. The handler
 * then stops the spinner, toasts errors, toggles the empty image, sets the footer flag and appends
 * rows. Unlike the ongoing list, there is no what 5, because tapping a row does no SDK check.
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
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.R;
import com.bramero.vwechat.videomeeting.activity.VideoReserveActivity;
import com.bramero.vwechat.videomeeting.activity.adapter.BaseAdapter;
import com.bramero.vwechat.videomeeting.activity.adapter.LoadMoreAdapterWrapper;
import com.bramero.vwechat.videomeeting.activity.adapter.MeetingListAdapter;
import com.bramero.vwechat.videomeeting.activity.bean.MeetingListBean;
import com.bramero.vwechat.videomeeting.dao.MeetingHttpUtil;

import java.util.List;

public class MeetingReadyFragment extends Fragment {

    /**
     * Assigned in onAttach and nulled in onDetach; only the error toast guards against null.
     */
    public Activity mActivity;
    private RecyclerView mRecyclerView;
    private MeetingListAdapter adapter;
    private BaseAdapter mAdapter;
    /**
     * One-based page to fetch next; it moves forward only in onSuccess and goes back to 1 when a
     * refresh clears the list.
     */
    private int pagePosition = 1;

    private ImageView chkNoVideo;

    private SwipeRefreshLayout swiperereshlayout;

    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    swiperereshlayout.setRefreshing(false);
                    break;
                case 1:
                    String errStr = String.valueOf(msg.obj);
                    if(mActivity != null) {
                        Toast.makeText(mActivity, "获取未开始会议列表失败" + errStr, Toast.LENGTH_LONG).show();
                    }
                    break;
                case 2:
                    // True hides the RecyclerView and shows chkNoVideo; false reverses both, so a
                    // refresh that finds data restores the list.
                    boolean status = (boolean) msg.obj;
                    if(status){
                        mRecyclerView.setVisibility(View.GONE);
                        chkNoVideo.setVisibility(View.VISIBLE);
                    }else{
                        mRecyclerView.setVisibility(View.VISIBLE);
                        chkNoVideo.setVisibility(View.GONE);
                    }

                    break;
                case 3:
                    boolean hasmore = (boolean) msg.obj;
                    ((LoadMoreAdapterWrapper) mAdapter).setHasMoreData(hasmore);
                    break;
                case 4:
                    // Rows are always appended; the only clearing is the refresh branch of
                    // loadMoreData.
                    List<MeetingListBean> contactsList = (List<MeetingListBean>) msg.obj;
                    adapter.appendData(contactsList);
                    break;
            }
        }

        ;
    };

    private void initAdapter() {
        adapter = new MeetingListAdapter(mActivity);
        adapter.setOnclickListener(new BaseAdapter.onClickListener<MeetingListBean>() {
            @Override
            public void onClick(MeetingListBean bean) {
                // The whole bean travels to VideoReserveActivity as a JSON string under
                // "MeetingListBean", together with type 2, and the activity is started for result
                // with request code 11.
                String resultStr= JSON.toJSONString(bean);
                Intent intent=new Intent(mActivity, VideoReserveActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("MeetingListBean",resultStr);
                startActivityForResult(intent, 11);
            }
        });
        // The wrapper calls load for the next page, which continues from pagePosition without
        // clearing rows.
        mAdapter = new LoadMoreAdapterWrapper(adapter, new LoadMoreAdapterWrapper.OnLoad() {
            @Override
            public void load() {
                loadMoreData(false);
            }
        });

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * With fresh true, the rows, footer and page counter are reset before the request goes out, so
     * the first response again lands on page 1.
     */
    private synchronized void loadMoreData(boolean fresh) {
        if (fresh) {
            adapter.getDataSet().clear();
            mAdapter.notifyDataSetChanged();
            showHasMore(false);
            pagePosition = 1;
        }
        System.out.println(1);
        MeetingHttpUtil.getInstance().GetMeetingList(mActivity, pagePosition, 0, new MeetingHttpUtil.httpListener() {
            @Override
            public void onFailure(String errMsg) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = errMsg;
                mHandler.sendMessage(msg);
                // Always sent after the error message, so the refresh spinner stops even on
                // failure; the failed page is requested again next time.
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void onSuccess(Object result) {
                JSONObject jasonObject = (JSONObject) result;
                JSONArray jsonArray = jasonObject.getJSONArray("data");
                String data = jsonArray.toJSONString();
                List<MeetingListBean> contactsList = JSON.parseArray(data, MeetingListBean.class);

                boolean nodata = contactsList==null || contactsList.size()==0;
                // The empty image appears only when the first page returns nothing. For example,
                // an empty page 2 leaves the rows from page 1 on screen.
                boolean resultFlag = nodata && pagePosition == 1;

                showNodata(resultFlag);

                pagePosition++;
                addContactsList(contactsList);
                // The footer stays while the incremented page is still no greater than nums. With
                // nums 1, a single successful load moves pagePosition to 2 and hides the footer.
                int nums = (int) jasonObject.get("nums");
                if (pagePosition <= nums) {
                    showHasMore(true);
                } else {
                    showHasMore(false);
                }
                mHandler.sendEmptyMessage(0);
            }
        });

    }
    /**
     * 展示列表数据
     *
     * @param nodata
     */
    private void showNodata(boolean nodata) {
        Message msg = new Message();
        msg.what = 2;
        msg.obj = nodata;
        mHandler.sendMessage(msg);
    }
    /**
     * 添加列表数据
     *
     * @param eventTaskList
     */
    public void addContactsList(List<MeetingListBean> eventTaskList) {
        Message msg = new Message();
        msg.what = 4;
        msg.obj = eventTaskList;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host must be an Activity for this cast; it is reused for intents, adapters, toasts
        // and requests.
        mActivity = (Activity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.meeting_end_fragment, container, false);

        mRecyclerView =  view.findViewById(R.id.recycleView);

        chkNoVideo = view.findViewById(R.id.chkNoVideo);

        swiperereshlayout = view.findViewById(R.id.swipeRefreshLayout);

        swiperereshlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMoreData(true);
            }
        });
        // Needs mRecyclerView already found; this method starts no load itself.
        initAdapter();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity=null;
    }

    /**
     * 是否显示底部加载图标
     */
    public void showHasMore(boolean hasMore) {
        // Delivered through the handler so setHasMoreData runs on the handler's thread whatever
        // thread called this.
        Message msg = new Message();
        msg.what = 3;
        msg.obj = hasMore;
        mHandler.sendMessage(msg);
    }
}
