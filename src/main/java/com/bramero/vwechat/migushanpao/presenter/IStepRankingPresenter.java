/*
 * Presenter contract for the step ranking list: item clicks from OnItemClick, plus paging and
 * refresh.
 */
package com.bramero.vwechat.migushanpao.presenter;

import com.bramero.vwechat.migushanpao.view.OnItemClick;

/**
 * 模块名：计步器排行榜Presenter
 **/

public interface IStepRankingPresenter extends OnItemClick {
    void loadMore();

    void refresh();
}
