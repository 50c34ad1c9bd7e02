/*
 * Shared worker-management contract: load workers, handle back navigation, and handle activity
 * results.
 */
package com.bramero.vwechat.managecompany.presenter;

import com.bramero.vwechat.createcompany.model.IActivityResult;

public interface IManageWorkerPresenter extends IActivityResult {
    void loadWorkers();
    void onBack();
}
