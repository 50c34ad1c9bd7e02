/*
 * Contract for saving the pre-app list and the app list as JSON strings and reading them back as
 * CollectionAppDTO lists.
 */
package com.bramero.vwechat.work.beach.model;

import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;

import java.util.List;

public interface WorkBeachModel {
    List<CollectionAppDTO> getPreAppList();

    void savePreApps(String jsonString);

    void saveApps(String jsonString);

    List<CollectionAppDTO> getAppList();
}
