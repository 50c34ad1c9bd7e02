/*
 * Contract for a ranking list that takes ranking entries and refresh requests; the STATE constants
 * number five list states from 0 to 4.
 */
package com.bramero.vwechat.migushanpao.view;

import com.bramero.migushanpao.bean.StepRankingBean;

import java.util.List;

public interface IStepRankingView {
    int STATE_READY = 0;
    int STATE_LOADING = 1;
    int STATE_FINISH = 2;
    int STATE_NULL = 3;
    int STATE_FAIL = 4;
    void setRankings(List<StepRankingBean> rankings);

    void refresh();

}
