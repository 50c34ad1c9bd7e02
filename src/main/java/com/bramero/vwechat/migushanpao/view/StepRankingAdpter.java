/*
 * RecyclerView adapter for a step ranking list that mixes three row kinds, all chosen by each
 * bean's getType value: a load-more row, other users' rows and the user's own row. Each holder
 * subclass inflates its layout, finds its views once, and fills them in bind. The base ranking
 * holder keeps the last bound bean so that a row click can pass it to the listener set through
 * setItemClick. The list is held by reference and read on every count, type and bind call.
 */
package com.bramero.vwechat.migushanpao.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.migushanpao.bean.StepRankingBean;
import com.bramero.migushanpao.utils.StringUtil;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.bramero.vwechat.view.UserHeadUtil;

import java.util.List;

public class StepRankingAdpter extends RecyclerView.Adapter {
    /**
     * May be null, in which case getItemCount reports an empty list; getItemViewType and
     * onBindViewHolder index it directly.
     */
    private List<StepRankingBean> rankings;
    private OnItemClick itemClick;
    public StepRankingAdpter() {}

    public void setItemClick(OnItemClick itemClick) {
        this.itemClick = itemClick;
    }

    /**
     * Only swaps the reference; the caller has to notify the adapter itself for RecyclerView to
     * redraw.
     */
    public void setRankings(List<StepRankingBean> rankings) {
        this.rankings = rankings;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder = null;
        // -1: load more, 0: other user's ranking, 1: own ranking
        switch (viewType) {
            case -1:
                baseViewHolder = new LoadViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.load_more_item, null));
                break;
            case 0:
                baseViewHolder = new RankingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.step_ranking_item, null));
                break;
            case 1:
                baseViewHolder = new SelfRankingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.step_self_ranking, null));
                break;
        }
        // A view type other than -1, 0 or 1 leaves baseViewHolder null.
        return baseViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BaseViewHolder) holder).bind(rankings.get(position));
    }

    @Override
    public int getItemCount() {
        return rankings == null ? 0 : rankings.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's own type picks the layout in onCreateViewHolder, so each bean's type must be
        // one of -1, 0 or 1.
        return rankings.get(position).getType();
    }

    private class SelfRankingViewHolder extends BaseRankingViewHolder {
        SelfRankingViewHolder(View itemView) {
            super(itemView);
            // The own-user head is drawn once when the holder is created, not on each bind.
            UserHeadUtil.drawHead(head);
        }

        @Override
        void bind(StepRankingBean ranking) {
            super.bind(ranking);
            // Overrides the base text: String.format turns any value into text, and the rank is
            // wrapped in the template, so rank 3 shows as "第3名".
            step.setText(String.format("%s", ranking.getStepgauge()));
            this.ranking.setText(String.format("第%s名", ranking.getRangking()));
        }

    }

    private class RankingViewHolder extends BaseRankingViewHolder {

        RankingViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        void bind(StepRankingBean ranking) {
            super.bind(ranking);
            rankingBean = ranking;
            // The default head, built from the phone number and user name, is drawn first, so the
            // row still has an image when there is no avatar.
            DefaultHeadUtil.getInstance().drawHead(ranking.getTelNum(), ranking.getUserName(), head);
            if (StringUtil.isNotEmpty(ranking.getAvatar())) {
                // A non-empty avatar URL is loaded as a circular icon into the same ImageView and
                // replaces the default.
                HeadIconLoader.getInstance().displayCircleIcon(ranking.getAvatar(), head);
            }
        }

    }

    /**
     * Shared base for own and other users' rows: it finds the rank, name, step and head views in
     * the item layout and listens for clicks on the whole row.
     */
    private abstract class BaseRankingViewHolder extends BaseViewHolder implements View.OnClickListener {
        protected StepRankingBean rankingBean;
        protected ImageView head;
        protected TextView ranking, step;

        BaseRankingViewHolder(View itemView) {
            super(itemView);
            ranking = (TextView) itemView.findViewById(R.id.step_ranking);
            name = (TextView) itemView.findViewById(R.id.step_name);
            step = (TextView) itemView.findViewById(R.id.step_count);
            head = (ImageView) itemView.findViewById(R.id.step_head);
            // The holder itself is the click listener, so a click reports whichever bean was bound
            // most recently.
            itemView.setOnClickListener(this);
        }

        @Override
        void bind(StepRankingBean ranking) {
            rankingBean = ranking;
            this.ranking.setText(ranking.getRangking());
            name.setText(ranking.getUserName());
            step.setText(ranking.getStepgauge());
        }

        @Override
        public void onClick(View v) {
            // With no listener set, clicks are ignored.
            if (itemClick != null) {
                itemClick.onItemClick2(rankingBean);
            }
        }
    }

    private class LoadViewHolder extends BaseViewHolder {

        LoadViewHolder(View itemView) {
            super(itemView);
            // The load-more row reuses the inherited name field for its single text view, and bind
            // puts the bean's user name there as the row text.
            name = (TextView) itemView.findViewById(R.id.name);
        }

        @Override
        void bind(StepRankingBean ranking) {
            name.setText(ranking.getUserName());
        }
    }


    /**
     * Root of all three holder kinds, so onBindViewHolder can cast any holder and call bind with
     * no type check.
     */
    private abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        protected TextView name;

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        abstract void bind(StepRankingBean ranking);
    }


}
