/*
 * Lists ongoing meetings with the same row content as MeetingListAdapter but with a different row
 * layout, item_meetlist_2. Both view creation and binding use MeetingListAdapter.MyViewHolder, so
 * that layout must provide the item_slr, meeting_name, contacts_names and meeting_time ids the
 * holder looks up.
 */
package com.bramero.vwechat.videomeeting.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.videomeeting.activity.bean.MeetingListBean;

public class OnGoingMeetingAdapter extends BaseAdapter<MeetingListBean> {
    private Context mContext;

    public OnGoingMeetingAdapter(Context context) {
        mContext = context;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 final int position) {
        ((MeetingListAdapter.MyViewHolder) holder).bind(getDataSet().get(position), listener);
    }


    @SuppressWarnings("unchecked")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.item_meetlist_2, parent, false);
        return new MeetingListAdapter.MyViewHolder(view);
    }

    /**
     * Binds the same fields as MeetingListAdapter.MyViewHolder: a participant-count title, the
     * start time, and names resolved through its own WeixinService.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout item;

        TextView meeting_name;

        TextView contacts_names;

        TextView meeting_time;

        private WeixinService service = new WeixinService();

        public MyViewHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.item_slr);
            meeting_name = itemView.findViewById(R.id.meeting_name);
            contacts_names = itemView.findViewById(R.id.contacts_names);
            meeting_time = itemView.findViewById(R.id.meeting_time);
        }

        public void bind(final MeetingListBean bean, final onClickListener<MeetingListBean> listener) {
            meeting_name.setText("视频会议(" + bean.getRealUserIds().size() + ")人");
            meeting_time.setText(bean.getStartTime());
            contacts_names.setText(service.getMemberNameStr2(bean.getRealUserIds()));

            item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Taps are ignored when no listener has been set.
                    if (listener != null) listener.onClick(bean);
                }
            });
        }
    }
}
