/*
 * Keeps a single list of ranking rows that is handed to the view after every state change. Pages
 * of 50 come from StepCounterModel.getStepCharts. The state value drives loading: 0 means more can
 * load, 1 loading, 2 done, 3 no data, 4 failed. setState rebuilds two marker rows: the user's own
 * row at the top, present only when it has a stepgauge, and a footer row typed -1 whose name shows
 * the state, left out in state 2. refresh clears the list and asks the model to update, then
 * onLoadSuccess starts paging from page 1.
 */
package com.bramero.vwechat.migushanpao.presenter.impl;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.createcompany.model.IBusinessListener;
import com.bramero.vwechat.mail.model.IOnLoadSuccess;
import com.bramero.migushanpao.bean.StepRankingBean;
import com.bramero.vwechat.migushanpao.model.StepCounterModel;
import com.bramero.vwechat.migushanpao.presenter.IStepRankingPresenter;
import com.bramero.vwechat.migushanpao.view.IStepRankingView;
import com.bramero.migushanpao.utils.StringUtil;
import com.bramero.vwechat.ui.address.weixin.WeixinDetailsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 模块名：计步器排行榜Presenter
 **/

public class StepRankingPresenter implements IStepRankingPresenter, IOnLoadSuccess {
    private static final int PAGE_SIZE = 50;
    private IStepRankingView view;
    private Activity activity;
    /**
     * page is the 1-based page to request next; state starts at 0, so the first loadMore runs.
     */
    private int page = 1, state;
    private List<StepRankingBean> rankings = new ArrayList<>();
    /**
     * Both marker rows are single reused objects. setState removes and re-adds them, so each stays
     * in the list at most once.
     */
    private StepRankingBean selfRanking = new StepRankingBean(), loadRanking = new StepRankingBean();

    public StepRankingPresenter(Activity activity, IStepRankingView view) {
        this.activity = activity;
        this.view = view;
        selfRanking.setUserId(LoginUtil.getMemberID());
        selfRanking.setUserName(LoginUtil.getLNName());
        selfRanking.setType(1);

        loadRanking.setType(-1);
    }


    @Override
    public void loadMore() {
        // Blocks overlapping requests while state is 1, and stops paging once state is 2 or 3.
        if (state == 0 || state == 4) {     //仅在可加载更多或加载失败时执行
            setState(1);
            StepCounterModel.getInstance().getStepCharts(page, PAGE_SIZE, new IBusinessListener() {
                @Override
                public void onSuccess(JSONObject body) {
                    try {
                        // Every successful page overwrites the user's rank and stepgauge on the
                        // self row.
                        selfRanking.setRangking(body.getString("rangking"));
                        selfRanking.setStepgauge(body.getString("stepgauge"));

                        List<StepRankingBean> rankingBeanList = JSON.parseArray(body.getString("list"), StepRankingBean.class);
                        rankings.addAll(rankingBeanList);
                        // A full page suggests there may be more. For example, 50 rows move to
                        // page 2 with state 0, while 30 rows end with state 2. If the last page
                        // holds exactly 50 rows, one more request returns fewer and then ends.
                        if (rankingBeanList.size() == PAGE_SIZE) {  //存在下一页
                            page++;
                            setState(0);
                        } else {
                            setState(2);
                        }
                    } catch (Exception e) {
                        setState(2);
                    }
                }

                @Override
                public void onFailed(HttpResponse response) {
                    // page is not advanced, so state 4 lets the next loadMore request the same
                    // page again.
                    setState(4);
                }
            });

        }
    }

    @Override
    public void refresh() {
        rankings.clear();
        page = 1;
        // Clearing stepgauge hides the self row until a page succeeds again.
        selfRanking.setStepgauge(null);
        setState(1);
        // The model calls back onLoadSuccess on this presenter.
        StepCounterModel.getInstance().update(this);
    }

    @Override
    public void onItemClick2(Object item) {
        StepRankingBean stepRankingBean = (StepRankingBean) item;
        // Opens the detail screen with the row's userId passed as the "memberId" extra.
        activity.startActivity(new Intent(activity, WeixinDetailsActivity.class).putExtra("memberId", stepRankingBean.getUserId()));
    }

    public void setState(int state) {
        this.state = state;

        rankings.remove(selfRanking);
        if (StringUtil.isNotEmpty(selfRanking.getStepgauge())) {
            rankings.add(0, selfRanking);
        }

        rankings.remove(loadRanking);
        switch (this.state) {
            case 0:
                loadRanking.setUserName("加载更多...");
                break;
            case 1:
                loadRanking.setUserName("加载中...");
                break;
            case 2:
                loadRanking.setUserName("数据加载完成");
                break;
            case 3:
                loadRanking.setUserName("无数据");
                break;
            case 4:
                loadRanking.setUserName("加载失败，重新加载");
                break;
        }
        // Uses the parameter, which equals this.state at this point.
        if (state != 2) {
            rankings.add(loadRanking);
        }

        view.setRankings(rankings);
    }

    @Override
    public void onLoadSuccess() {
        // refresh left state at 1, and loadMore only runs in state 0 or 4, so state is reset
        // first.
        setState(0);
        loadMore();
    }

}
