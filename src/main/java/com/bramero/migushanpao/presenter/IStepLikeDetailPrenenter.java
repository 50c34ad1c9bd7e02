/*
 * Actions a like-detail screen asks of its presenter: load more, refresh.
 */
package com.bramero.migushanpao.presenter;

public interface IStepLikeDetailPrenenter {

    void loadMore();

    void refresh();

}
