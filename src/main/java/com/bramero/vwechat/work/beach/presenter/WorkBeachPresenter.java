/*
 * Presenter contract that extends WorkOperatPresenter with app-store opening, banner refresh, app
 * loading, intent handling and onDetach.
 */
package com.bramero.vwechat.work.beach.presenter;

import android.content.Intent;

import com.bramero.vwechat.work.common.presenter.WorkOperatPresenter;

public interface WorkBeachPresenter extends WorkOperatPresenter{
    void openAppStore(Boolean aBoolean);

    void refreshBanners();

    void loadApps();

    void handleIntent(Intent intent);
    void onDetach();
}
