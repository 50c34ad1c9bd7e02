/*
 * Presenter actions for the label screen: show the banners and load the labels.
 */
package com.bramero.vwechat.work.appstore.presenter;

public interface WorkAppLabelPresenter {
    void showBanners();

    void loadLabels();
}
