/*
 * Lists meetings as rows showing a participant count, start time and member names, and forwards a
 * tap on a row to the adapter's click listener. onCreateViewHolder inflates the item_meetlist row
 * and MyViewHolder looks up its views once; bind then fills them for whichever MeetingListBean
 * sits at the bound position in the base data set.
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

public class MeetingListAdapter extends BaseAdapter<MeetingListBean> {
    private Context mContext;

    public MeetingListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 final int position) {
        ((MyViewHolder) holder).bind(getDataSet().get(position), listener);
    }


    @SuppressWarnings("unchecked")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.item_meetlist, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Static and package-visible so OnGoingMeetingAdapter can reuse it with its own layout, which
     * must therefore contain the same view ids.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout item;

        TextView meeting_name;

        TextView contacts_names;

        TextView meeting_time;

        /**
         * Each holder creates its own WeixinService and uses it only to turn the participant id
         * list into display names.
         */
        private WeixinService service = new WeixinService();

        public MyViewHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.item_slr);
            meeting_name = itemView.findViewById(R.id.meeting_name);
            contacts_names = itemView.findViewById(R.id.contacts_names);
            meeting_time = itemView.findViewById(R.id.meeting_time);
        }

        public void bind(final MeetingListBean bean, final onClickListener<MeetingListBean> listener) {
            // Title embeds the size of getRealUserIds; for example, three ids give "视频会议(3)人".
            meeting_name.setText("视频会议(" + bean.getRealUserIds().size() + ")人");
            meeting_time.setText(bean.getStartTime());
            contacts_names.setText(service.getMemberNameStr2(bean.getRealUserIds()));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener may be unset, in which case taps are ignored.
                    if (listener != null) listener.onClick(bean);
                }
            });
        }
    }
}
