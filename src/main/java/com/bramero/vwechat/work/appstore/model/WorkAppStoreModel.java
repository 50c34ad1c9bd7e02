/*
 * Operations a store-list model exposes: download and attend toggling for one app, and paged
 * loading, where resetPage returns to the first page before the next loadMore.
 */
package com.bramero.vwechat.work.appstore.model;

import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.im.workplatform.model.SquareInfoDTO;

public interface WorkAppStoreModel {
    void init();

    void download(SquareInfoDTO app);

    void toggleAttend(CollectionAppDTO app);

    void loadMore();

    void resetPage();
}
