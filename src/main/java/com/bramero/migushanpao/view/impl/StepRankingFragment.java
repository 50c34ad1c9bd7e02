/*
 * Shows a step ranking list in a RecyclerView and hands user actions to a presenter that initView
 * creates. onCreateView inflates the layout and wires the list, its divider, a paging scroll
 * listener and item clicks. The view callbacks setRankings, showEmpty and hideEmpty post their
 * view changes to the UI thread. When the fragment is shown it refreshes and loads a page; when
 * hidden it asks the presenter to upload likes. getLikeList turns the likes held by
 * StepRankBeanManage into a JSON string.
 */
package com.bramero.migushanpao.view.impl;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.bramero.migushanpao.R;
import com.bramero.migushanpao.bean.StepLikeSendBean;
import com.bramero.migushanpao.bean.StepRankingBean;
import com.bramero.migushanpao.model.StepRankBeanManage;
import com.bramero.migushanpao.presenter.IStepRankingPresenter;
import com.bramero.migushanpao.presenter.impl.StepRankingPresenter;
import com.bramero.migushanpao.utils.RecycleViewDivider;
import com.bramero.migushanpao.view.IStepRankingView;
import com.bramero.migushanpao.view.OnItemClick;
import com.bramero.migushanpao.view.StepRankingAdpter;

import java.util.ArrayList;
import java.util.List;

public class StepRankingFragment extends Fragment implements IStepRankingView,OnItemClick{
    /**
     * Built at field initialisation, so it exists before initView attaches it; setRankings
     * replaces its data.
     */
    private StepRankingAdpter adpter = new StepRankingAdpter();
    private IStepRankingPresenter presenter;
    /**
     * Kept as a field so LoadListener can compare the last visible position with the item count.
     */
    private LinearLayoutManager layoutManager;
    private View empty;

    private void initView(View view) {
        empty = view.findViewById(R.id.empty);
        RecyclerView rankings = (RecyclerView) view.findViewById(R.id.step_rankings);
        layoutManager = new LinearLayoutManager(getActivity());
        rankings.setLayoutManager(layoutManager);
        // Divider thickness comes from the dimension resource value_0_5_dp, converted to whole
        // pixels by the int cast.
        rankings.addItemDecoration(new RecycleViewDivider(getActivity(), 0, (int) getResources().getDimension(R.dimen.value_0_5_dp), getResources().getColor(R.color.listview_divider_line)));
        rankings.setAdapter(adpter);
        rankings.addOnScrollListener(new LoadListener());
        adpter.setItemClick(this);
        // Created after the list is wired; onHiddenChanged and onItemClick use it without a null
        // check, so they rely on onCreateView having run.
        presenter = new StepRankingPresenter(getActivity(),this);
    }


    @Override
    public String getLikeList() {
        // Reads the stored like beans and clears the store before serializing the list with
        // fastjson.
        List<StepLikeSendBean> stepbeans = StepRankBeanManage.getInstance().getAllStepbean();
        StepRankBeanManage.getInstance().removeAllStepbean();
        return JSON.toJSONString(stepbeans);
    }

    @Override
    public void hideEmpty() {
        // getActivity() returns null once the fragment is detached, and then the update is
        // skipped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    empty.setVisibility(View.GONE);
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.step_ranking_frame,container,false);
        initView(view);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding triggers the like upload; showing again reloads the ranking.
        if (hidden) {
            presenter.uploadLike();//上传点赞数据
        }else {
            refresh();
        }
    }

    @Override
    public void onItemClick(Object data) {
        presenter.onItemClick(data);
    }

    @Override
    public void refresh() {
        // Resets the presenter, then requests a page, so reopening starts from the first page.
        presenter.refresh();
        presenter.loadMore();
    }

    @Override
    public void setRankings(final List<StepRankingBean> rankings) {
        // An empty result leaves the adapter untouched, so rows already shown stay on screen.
        if (rankings.size() > 0) {
            ArrayList<StepRankingBean> rankingBeans = new ArrayList<>();
            rankingBeans.addAll(rankings);
           // If getActivity() is null here, the catch prints the exception instead of letting it
           // propagate.
           try {
               getActivity().runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       adpter.setRankings(rankings);
                       adpter.notifyDataSetChanged();
                   }
               });
           }
           catch (Exception e){
               e.printStackTrace();
           }
        }
    }

    @Override
    public void showEmpty() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    empty.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Triggers paging only when scrolling settles at the end of the list.
     */
    private class LoadListener extends RecyclerView.OnScrollListener{

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // With 20 rows, the last visible index 19 equals 20 - 1, so the next page is
                // requested. With no rows, both sides are -1 (NO_POSITION), so the test also
                // passes.
                if(layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount()-1){
                    presenter.loadMore();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    }
}
