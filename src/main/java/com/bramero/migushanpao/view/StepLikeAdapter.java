/*
 * RecyclerView adapter that shows StepLikeShowBean entries, one step_like_item row each. The
 * caller hands over the list through setLikeBeanList. The adapter keeps that reference and issues
 * no notify call itself, so the RecyclerView only updates when the caller triggers it. Each row is
 * created as a LikeViewHolder and filled through the abstract bind method of its base holder.
 */
package com.bramero.migushanpao.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.migushanpao.R;
import com.bramero.migushanpao.bean.StepLikeShowBean;
import com.bramero.migushanpao.utils.DefaultHeadUtils;
import com.bramero.migushanpao.utils.HeadIconLoader;
import com.bramero.migushanpao.utils.StringUtil;

import java.util.List;

public class StepLikeAdapter extends RecyclerView.Adapter {
    private List<StepLikeShowBean> likeBeanList;

    /**
     * Stores the reference as given; a null list makes getItemCount report zero rows.
     */
    public void setLikeBeanList(List<StepLikeShowBean> likeBeanList) {
        this.likeBeanList = likeBeanList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating without a parent means the inflater ignores the layout parameters on the row's
        // root element.
        return new LikeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.step_like_item, null));
    }

    /**
     * The cast to BaselikeViewHolder holds because onCreateViewHolder only creates LikeViewHolder
     * instances.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BaselikeViewHolder) holder).bind(likeBeanList.get(position));
    }

    @Override
    public int getItemCount() {
        return likeBeanList == null ? 0 : likeBeanList.size();
    }

    /**
     * Base holder so that every row type binds through one abstract bind call.
     */
    private abstract class BaselikeViewHolder extends RecyclerView.ViewHolder {

        public BaselikeViewHolder(View itemView) {
            super(itemView);
        }

        abstract void bind(StepLikeShowBean bean);
    }

    private class LikeViewHolder extends BaselikeViewHolder {
        protected ImageView like_head;
        protected TextView like_name;
        protected TextView like_timeLag;

        public LikeViewHolder(View view) {
            super(view);
            like_head = ((ImageView) view.findViewById(R.id.like_head));
            like_name = ((TextView) view.findViewById(R.id.like_name));
            like_timeLag = (TextView) view.findViewById(R.id.like_timeLag);
        }

        @Override
        void bind(StepLikeShowBean bean) {
            like_name.setText(bean.getLikeName());
            like_timeLag.setText(bean.getTimeLag());
            // A default head is drawn from the getLikeTel value and the name first; when
            // getLikeAvater is not empty, the loader then puts a circular icon into the same
            // ImageView.
            DefaultHeadUtils.getInstance().drawHead(bean.getLikeTel(), bean.getLikeName(), like_head);
            if(StringUtil.isNotEmpty(bean.getLikeAvater()))HeadIconLoader.getInstance().displayCircleIcon(bean.getLikeAvater(), like_head);
        }
    }
}
