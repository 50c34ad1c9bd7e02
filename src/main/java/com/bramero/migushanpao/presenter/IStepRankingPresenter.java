/*
 * Ranking presenter actions: paging, refreshing, uploading likes and item clicks through
 * OnItemClick.
 */
package com.bramero.migushanpao.presenter;

import com.bramero.migushanpao.view.OnItemClick;

public interface IStepRankingPresenter extends OnItemClick {
    void uploadLike();
    void loadMore();
    void refresh();

}
