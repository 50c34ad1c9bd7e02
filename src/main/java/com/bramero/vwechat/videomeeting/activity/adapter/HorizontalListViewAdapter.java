/*
 * Shows the selected participants as a row of avatars, each tap reporting its member to the shared
 * click listener. appendData filters incoming models down to those flagged as selected, and the
 * view holder binds each one's avatar through HeadIconLoader. The fixation id string set through
 * setFixationData is read at tap time, so avatars of fixed members and of the logged-in user never
 * fire the listener.
 */
package com.bramero.vwechat.videomeeting.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.videomeeting.activity.bean.SelectorModel;
import com.bramero.vwechat.view.HeadIconLoader;

import java.util.List;

@SuppressWarnings("rawtypes")
public class HorizontalListViewAdapter extends BaseAdapter<SelectorModel> {

    private Context mContext;

    /**
     * Delimited list of member ids whose avatars ignore taps; SelectAdapter.isFixed matches ids in
     * it only as whole tokens.
     */
    private String fixationIds = "";

    public HorizontalListViewAdapter(Context context) {
        mContext = context;
    }

    @Override
    public void appendData(List<SelectorModel> items) {
        // Null or empty input adds nothing but still triggers a redraw; models whose isSelector is
        // false are dropped, so only selected members reach dataSet.
        if (items != null && !items.isEmpty()) {
            for (SelectorModel m : items) {
                if (m.isSelector())
                    dataSet.add(m);
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 final int position) {
        ((ViewHolder) holder).bind(getDataSet().get(position), listener);
    }

    @SuppressWarnings("unchecked")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.horizontal_image_item, parent, false);
        return new ViewHolder(view);
    }


    public void setFixationData(String fixationData) {
        this.fixationIds = fixationData;
    }

    @SuppressWarnings("unused")
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView hoztal_image;

        public ViewHolder(View itemView) {
            super(itemView);
            hoztal_image = itemView.findViewById(R.id.hoztal_image);
        }

        public void bind(final SelectorModel bean, final onClickListener<SelectorModel> listener) {
            HeadIconLoader.getInstance().loadHeadWithDefault(bean.getMemberid(), bean.getAvatar(), hoztal_image);
            // The logged-in member's own avatar gets no tap handling at all.
            if (!bean.getMemberid().equals(LoginUtil.getMemberID())) {
                hoztal_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (!(SelectAdapter.isFixed(fixationIds, bean.getMemberid()))) {
                            if (listener != null) {
                                listener.onClick(bean);
                            }
                        }

                    }
                });
            } else {
                // Clears a listener left over from a recycled holder that last showed another
                // member, so the current user's avatar stays inert.
                hoztal_image.setOnClickListener(null);
            }

        }
    }
}
