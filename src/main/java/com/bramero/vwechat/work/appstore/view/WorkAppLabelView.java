/*
 * Display contract for the app store screen: banners, label tabs, and showing or hiding a loading
 * dialog.
 */
package com.bramero.vwechat.work.appstore.view;

import java.util.List;

public interface WorkAppLabelView {

    void showBanner(List bannerList);

    void showLabels(List labelInfoList);

    void dismissLoadingDialog();

    void showLoadingDialog();
}
