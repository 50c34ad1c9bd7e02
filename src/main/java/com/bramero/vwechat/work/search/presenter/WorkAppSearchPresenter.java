/*
 * Declares what the app search screen needs from its presenter: running a query and opening a
 * chosen app.
 */
package com.bramero.vwechat.work.search.presenter;

import android.content.Context;

import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;

public interface WorkAppSearchPresenter {
    void searchApps(String query);

    void openApp(CollectionAppDTO t, Context ctx);
}
