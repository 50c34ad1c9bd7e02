/*
 * Contract for loading one application by id, replacing it, toggling its attend state, showing a
 * download notice and releasing the model.
 */
package com.bramero.vwechat.work.detail.model;

import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;

public interface WorkApplicationModel {
    void release();

    void loadApplication(String appId);

    void toggleAttend();

    void setApplication(CollectionAppDTO application);

    void showDownloadUnsupported();
}
