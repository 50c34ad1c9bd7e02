/*
 * Shows the step ranking as a RecyclerView list fed by StepRankingPresenter. The presenter pushes
 * lists through setRankings, and scroll and item-click events are forwarded back to it. refresh
 * reloads the list and loadMore asks for further entries when the user reaches the bottom. The
 * presenter is built in onCreateView, so refresh needs the view to have been created first.
 */
package com.bramero.vwechat.migushanpao.view.impl;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bramero.vwechat.R;
import com.bramero.migushanpao.utils.RecycleViewDivider;
import com.bramero.migushanpao.bean.StepRankingBean;
import com.bramero.vwechat.migushanpao.presenter.IStepRankingPresenter;
import com.bramero.vwechat.migushanpao.presenter.impl.StepRankingPresenter;
import com.bramero.vwechat.migushanpao.view.IStepRankingView;
import com.bramero.vwechat.migushanpao.view.OnItemClick;
import com.bramero.vwechat.migushanpao.view.StepRankingAdpter;

import java.util.ArrayList;
import java.util.List;

public class StepRankingFragment extends Fragment implements IStepRankingView, OnItemClick {

    /**
     * Created with the fragment, so it exists before the view is inflated and is reused if the
     * view is rebuilt.
     */
    private StepRankingAdpter adpter = new StepRankingAdpter();
    private LinearLayoutManager layoutManager;
    private IStepRankingPresenter presenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.step_ranking_frame, container, false);
        initView(view);
        return view;
    }


    private void initView(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.step_rankings);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Adds a divider 0.5dp thick in the list divider color between rows.
        recyclerView.addItemDecoration(new RecycleViewDivider(getActivity(), LinearLayoutManager.HORIZONTAL,
                (int) getResources().getDimension(R.dimen.value_0_5_dp), getResources().getColor(R.color.listview_divider_line)));
        recyclerView.setAdapter(adpter);
        recyclerView.addOnScrollListener(new LoadListener());
        // Row clicks come back through onItemClick2 and go on to the presenter.
        adpter.setItemClick(this);
        presenter = new StepRankingPresenter(getActivity(), this);
    }

    @Override
    public void setRankings(List<StepRankingBean> rankings) {
        // A copy is swapped in and notified together on the UI thread, since the presenter keeps
        // changing its own list on its request thread.
        final List<StepRankingBean> copy = new ArrayList<>(rankings);
        // If the fragment is detached, getActivity() is null and the exception is printed.
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adpter.setRankings(copy);
                    adpter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refresh() {
        presenter.refresh();
    }

    @Override
    public void onItemClick2(Object item) {
        presenter.onItemClick2(item);
    }

    /**
     * Only scroll-state changes matter here; onScrolled just calls the superclass.
     */
    private class LoadListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Load the next page once scrolling stops on the last item
            if (newState == 0 && layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                presenter.loadMore();
            }
        }
    }
}
