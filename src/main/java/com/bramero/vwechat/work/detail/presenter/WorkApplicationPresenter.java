/*
 * Actions the app detail screen hands to its presenter: load the details, toggle follow, cancel
 * the request, download, and open an app.
 */
package com.bramero.vwechat.work.detail.presenter;

import android.content.Context;

import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;

public interface WorkApplicationPresenter {
    void loadAppDetail(String appId);

    void toggleFollow();

    void cancelRequest();

    void download();

    void openApp(CollectionAppDTO application, Context context);
}
