/*
 * Presenter operations for one app-store list: open, install, download or toggle the attend state
 * of an app, and load pages either as a REFRESH that restarts at page one or as LOAD_MORE.
 */
package com.bramero.vwechat.work.appstore.presenter;

import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.im.workplatform.model.SquareInfoDTO;

public interface WorkAppStorePresenter {
    void init();

    void download(SquareInfoDTO app);

    void toggleAttend(CollectionAppDTO app);

    void open(CollectionAppDTO app);

    void load(LoadType refresh);

    void install(SquareInfoDTO app);

    enum LoadType {
        REFRESH,
        LOAD_MORE
    }
}
