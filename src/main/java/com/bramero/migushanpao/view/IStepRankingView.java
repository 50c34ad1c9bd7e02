/*
 * View contract for a ranking list: it returns a like-list string, refreshes, shows or hides an
 * empty state and receives StepRankingBean rows.
 */
package com.bramero.migushanpao.view;

import com.bramero.migushanpao.bean.StepRankingBean;

import java.util.List;

public interface IStepRankingView  {
     String getLikeList();
    void refresh();
    void showEmpty();
    void hideEmpty();
      void setRankings(List<StepRankingBean> stepRankingBeans);

    //正在加载/加载完成/暂无数据（没有符合日期的记录）/加载失败
    public static final int STATE_READY = 0;
    /**
     * The states count up from STATE_READY as 0 to STATE_FAIL as 4, so each value is distinct.
     */
    public static final int STATE_LOADING = STATE_READY + 1;
    public static final int STATE_FINISH = STATE_READY + 2;
    public static final int STATE_NULL = STATE_READY + 3;
    public  static final int STATE_FAIL = STATE_READY + 4;
}
