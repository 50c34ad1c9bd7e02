package com.bramero.vwechat.work.until;

import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;

/**
 * Result of following or unfollowing an app.
 */
public interface AppAttendListener {
    void onAttendSuccess(CollectionAppDTO appDTO);

    void onAttendFailed();
}
