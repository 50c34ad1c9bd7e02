/*
 * Keeps the ranking list shown in the view: the current user's own row first, then the fetched
 * rows of other users, then a trailing status row. loadMore fetches pages of 50 entries, but only
 * when idle or after a failure, and steps a small state machine. Every state change goes through
 * setState, which re-places the own and status rows and pushes the whole list to the view. refresh
 * clears everything and asks the model to update, whose onLoadSuccess callback starts paging
 * again. Item clicks open the like-detail screen or a member's page.
 */
package com.bramero.migushanpao.presenter.impl;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.migushanpao.SPWeixinInfo;
import com.bramero.migushanpao.bean.Constant;
import com.bramero.migushanpao.bean.StepLikeSendBean;
import com.bramero.migushanpao.bean.StepRankingBean;
import com.bramero.migushanpao.model.StepCounterModel;
import com.bramero.migushanpao.model.StepRankBeanManage;
import com.bramero.migushanpao.network.listener.IOnLoadSuccess;
import com.bramero.migushanpao.network.listener.IRequestListener;
import com.bramero.migushanpao.presenter.IStepRankingPresenter;
import com.bramero.migushanpao.utils.StringUtil;
import com.bramero.migushanpao.view.IStepRankingView;
import com.bramero.migushanpao.view.impl.StepLikeDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class StepRankingPresenter implements IOnLoadSuccess, IStepRankingPresenter {


    private IStepRankingView view;
    private Activity activity;
    /**
     * Next page to request, starting at 1; it advances only when a full page arrives.
     */
    private int page = 1;
    private List<StepRankingBean> rankings = new ArrayList<>();
    /**
     * The current user's row, of type 1. Its rank, step count and like total are filled from each
     * page reply.
     */
    private StepRankingBean selfRanking = new StepRankingBean();
    /**
     * Status row of type -1, whose name text shows the state that setState applies.
     */
    private StepRankingBean loadRanking = new StepRankingBean();
    private static final int PAGE_SIZE = 50;
    /**
     * 0 more pages available, 1 loading, 2 all loaded, 3 no data, 4 failed; loadMore sends a
     * request only from 0 or 4.
     */
    private int state;
    private SPWeixinInfo nowInfo;

    public StepRankingPresenter(Activity activity, IStepRankingView view) {
        this.activity = activity;
        this.view = view;
        selfRanking.setUserId(Constant.loginNumber);
        selfRanking.setUserName(Constant.userName);
        selfRanking.setType(1);
        loadRanking.setType(-1);
        // Likes already queued are uploaded as soon as the presenter is created.
        if (StepRankBeanManage.getInstance().getAllStepbean().size() > 0)
            uploadLike();
    }

    @Override
    public void loadMore() {
        if (state == 0 || state == 4) {
            setState(1);
            // State 1 is set before the request, which blocks further loadMore calls until this
            // reply moves the state on.
            StepCounterModel.getInstance().getStepCharts(page, PAGE_SIZE, new IRequestListener() {
                @Override
                public void onSuccess(Object o) {
                    JSONObject json = (JSONObject) o;
                    // Each field falls back on failure: a missing rank becomes null, and a missing
                    // or empty step or like count becomes "0".
                    try {
                        String rangking = json.getString("rangking");
                        selfRanking.setRangking(rangking);
                    } catch (Exception e) {
                        selfRanking.setRangking(null);
                    }
                    String stepgauge;
                    try {
                        stepgauge = json.getString("stepgauge");
                        if (StringUtil.isEmpty(stepgauge))
                            stepgauge = "0";
                    } catch (Exception e) {
                        stepgauge = "0";
                    }
                    selfRanking.setStepgauge(stepgauge);

                    String personLikeNum;

                    try {
                        personLikeNum = json.getString("personLikeNum");
                        if (StringUtil.isEmpty(personLikeNum))
                            personLikeNum = "0";
                    } catch (Exception e) {
                        personLikeNum = "0";
                    }
                    selfRanking.setTotalLikes(Integer.parseInt(personLikeNum));

                    try {
                        List<StepRankingBean> rankingBeens = JSON.parseArray(json.getString("list"), StepRankingBean.class);
                        rankings.addAll(rankingBeens);
                        // A full page of 50 rows may have more after it, so the page number
                        // advances and state 0 is offered. For example, 50 rows moves page 1 to 2
                        // with state 0, while 20 rows gives state 2. An empty page with a step
                        // count of "0" means there is no ranking at all, which is state 3. A
                        // missing or unparsable list also ends in state 2.
                        if (rankingBeens.size() == PAGE_SIZE) {
                            ++page;
                            setState(0);
                        } else if (rankingBeens.isEmpty() && "0".equals(stepgauge)) {
                            //无排行榜数据
                            setState(3);
                        } else {
                            setState(2);
                        }
                    } catch (Exception e) {
                        //加载数据全部完成
                        setState(2);
                    }
                }

                @Override
                public void onFailed(Object o) {
                    setState(4);
                }
            });
        }
    }

    @Override
    public void refresh() {
        // Paging is reset, and the own row is hidden by nulling its step count, before the loading
        // state is shown. update(this) makes this presenter the callback that restarts paging.
        rankings.clear();
        page = 1;
        selfRanking.setStepgauge(null);
        setState(1);
        StepCounterModel.getInstance().update(this);
    }

    @Override
    public void uploadLike() {
        // This is the same upload as the main step presenter: the queue is read and emptied, sent
        // as a JSON array, and emptied again on either reply.
        List<StepLikeSendBean> likeSendBeens = StepRankBeanManage.getInstance().getAllStepbean();
        StepRankBeanManage.getInstance().removeAllStepbean();
        String like = JSON.toJSONString(likeSendBeens);
        if (!StringUtil.isEmpty(like)) {
            StepCounterModel.getInstance().setLikeUpload(like, new IRequestListener() {

                @Override
                public void onSuccess(Object result) {
                    StepRankBeanManage.getInstance().removeAllStepbean();
                }

                @Override
                public void onFailed(Object o) {
                    StepRankBeanManage.getInstance().removeAllStepbean();
                }
            });
        }
        StepRankBeanManage.getInstance().removeAllStepbean();
    }

    @Override
    public void onItemClick(Object o) {
        // The string "LikeDetail" is the payload of the like-detail entry; any other object is
        // treated as a StepRankingBean.
        String likeDetail = "LikeDetail";
        if (o.equals(likeDetail)) {
            StepLikeDetailActivity.Start(activity);
        } else {
            try {
                StepRankingBean rankingBean = (StepRankingBean) o;
                // The member is looked up by the row's user id. A null result, or any exception
                // including a failed cast, shows a user-deregistered message instead of opening
                // the page.
                nowInfo = Constant.getWeiXinService.getMemberInfoDetail(rankingBean.getUserId(), activity.getApplicationContext());
                if(null == nowInfo){
                    Toast.makeText(Constant.application, "该用户已注销", Toast.LENGTH_LONG).show();
                } else {
                    Constant.getWeiXinService.startIntoPersonalDetailActivity(activity, rankingBean.getUserId());
                }
            }catch (Exception e){
                Toast.makeText(Constant.application, "该用户已注销", Toast.LENGTH_LONG).show();
            }
        }
    }

    public void setState(int state) {
        this.state = state;
        // The own row and status row are removed and re-added each time, so neither appears twice:
        // the own row goes at index 0 and the status row goes last.
        rankings.remove(selfRanking);
        // The own row is included only while its step count is non-empty, which is why refresh
        // nulls it.
        if (StringUtil.isNotEmpty(selfRanking.getStepgauge()))
            rankings.add(0, selfRanking);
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
        // States 2 and 3 end paging, so the status row is left out for them.
        if (state == 2 || 3 == state) {
        } else {
            rankings.add(loadRanking);
        }
        view.setRankings(rankings);
        if (3 == state && rankings.size() == 1) {
            view.showEmpty();
        } else {
            view.hideEmpty();
        }

    }

    /**
     * The model calls this after refresh's update. State 0 is set first because refresh left state
     * 1, which loadMore's guard would reject.
     */
    @Override
    public void onLoadSuccess() {
        setState(0);
        loadMore();
    }
}
