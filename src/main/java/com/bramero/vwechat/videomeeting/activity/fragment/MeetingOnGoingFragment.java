/*
 * Shows a paged meeting list fetched through MeetingHttpUtil and joins a meeting when a row is
 * tapped. Pull-to-refresh and the LoadMoreAdapterWrapper's load callback both call loadMoreData.
 * Its HTTP callbacks never touch views directly: they post numbered messages to mHandler, which
 * applies them on the Looper of the thread that built the fragment. The what codes are 0 stop
 * spinner, 1 error toast, 2 empty-state toggle, 3 footer flag, 4 append rows and 5 SDK toast.
 * Views exist only after onCreateView, and every case except the two toasts relies on them.
 */
package com.bramero.vwechat.videomeeting.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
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
import com.bramero.vwechat.videomeeting.activity.adapter.BaseAdapter;
import com.bramero.vwechat.videomeeting.activity.adapter.LoadMoreAdapterWrapper;
import com.bramero.vwechat.videomeeting.activity.adapter.OnGoingMeetingAdapter;
import com.bramero.vwechat.videomeeting.activity.bean.MeetingListBean;
import com.bramero.vwechat.videomeeting.dao.MeetingHttpUtil;
import com.bramero.vwechat.videomeeting.dao.VideoMeetingUtil;

import java.util.List;

public class MeetingOnGoingFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; the toast branches check it for null, so a callback
     * arriving after detach shows nothing.
     */
    public Activity mActivity;
    private RecyclerView mRecyclerView;
    private OnGoingMeetingAdapter adapter;
    /**
     * The wrapper around adapter and the object the RecyclerView actually holds, so dataset
     * changes are notified on it; case 3 casts it back to reach setHasMoreData.
     */
    private BaseAdapter mAdapter;
    /**
     * Next page to request. It starts at 1, is reset to 1 on refresh and is advanced only after a
     * successful response.
     */
    private int pagePosition = 1;

    private ImageView chkNoVideo;

    private SwipeRefreshLayout swiperereshlayout;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    swiperereshlayout.setRefreshing(false);
                    break;
                case 1:
                    String errStr = String.valueOf(msg.obj);
                    if(mActivity != null) {
                        Toast.makeText(mActivity, "获取进行中会议列表失败" + errStr, Toast.LENGTH_LONG).show();
                    }
                    break;
                case 2:
                    // True means page 1 came back empty: the list is hidden and the chkNoVideo
                    // image is shown instead.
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
                    List<MeetingListBean> contactsList = (List<MeetingListBean>) msg.obj;
                    adapter.appendData(contactsList);

                    break;
                case 5:
                    if(mActivity != null) {
                        Toast.makeText(mActivity, "SDK初始化失败" + msg.obj, Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }

        ;
    };

    private void initAdapter() {
        adapter = new OnGoingMeetingAdapter(mActivity);
        // A tap first runs CheckToken; only on success is joinMeeting called with the bean's id
        // and its meeting number as a string, while a failure posts what 5 with the error text.
        adapter.setOnclickListener(new BaseAdapter.onClickListener<MeetingListBean>() {
            @Override
            public void onClick(final MeetingListBean bean) {
                VideoMeetingUtil.getInstance().CheckToken(mActivity, new VideoMeetingUtil.initListener() {
                    @Override
                    public void onFailed(String str) {
                        Message msg=new Message();
                        msg.what=5;
                        msg.obj=str;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess() {
                        VideoMeetingUtil.getInstance().joinMeeting(mActivity, bean.getId(), String.valueOf(bean.getMeetingNo()));
                    }
                });

            }
        });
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
     * Passing true clears the rows, hides the footer and restarts from page 1 before requesting;
     * false requests the current pagePosition and appends to the existing rows.
     */
    private synchronized void loadMoreData(boolean fresh) {
        if (fresh) {
            adapter.getDataSet().clear();
            mAdapter.notifyDataSetChanged();
            showHasMore(false);
            pagePosition = 1;
        }
        System.out.println(1);
        MeetingHttpUtil.getInstance().GetMeetingList(mActivity, pagePosition, 1, new MeetingHttpUtil.httpListener() {
            @Override
            public void onFailure(String errMsg) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = errMsg;
                mHandler.sendMessage(msg);
                // Sent after the error so the spinner stops either way; pagePosition is left
                // unchanged, so the next load asks for the same page again.
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void onSuccess(Object result) {
                JSONObject jasonObject = (JSONObject) result;
                JSONArray jsonArray = jasonObject.getJSONArray("data");
                String data = jsonArray.toJSONString();
                List<MeetingListBean> contactsList = JSON.parseArray(data, MeetingListBean.class);

                boolean nodata = contactsList==null || contactsList.size()==0;
                // The empty state is chosen only when page 1 is empty, and this is tested before
                // pagePosition is incremented; an empty later page leaves the list visible.
                boolean resultFlag = nodata && pagePosition == 1;

                showNodata(resultFlag);

                pagePosition++;
                addContactsList(contactsList);
                // nums is treated as the last page number and must be an Integer for this cast.
                // With nums 3, after page 1 pagePosition becomes 2 and 2 <= 3 keeps the footer;
                // after page 3 it becomes 4 and the footer is hidden.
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
        // The cast requires the host context to be an Activity; that Activity is then used for the
        // adapter, toasts, HTTP calls and joining.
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
        // Must run after mRecyclerView is found, because it sets the adapter and layout manager on
        // it. No request is issued here, so rows appear only after a refresh or the wrapper's load
        // callback.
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
        // Routed through the handler so the footer flag changes on the handler's thread even when
        // this is called from an HTTP callback.
        Message msg = new Message();
        msg.what = 3;
        msg.obj = hasMore;
        mHandler.sendMessage(msg);
    }
}
