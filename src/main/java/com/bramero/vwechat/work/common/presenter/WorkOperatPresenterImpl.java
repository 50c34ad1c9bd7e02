/*
 * Keeps the IActivity passed at construction in a protected field for subclasses;
 * operateApplication has an empty body here.
 */
package com.bramero.vwechat.work.common.presenter;

import com.bramero.vwechat.network.view.IActivity;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;

public class WorkOperatPresenterImpl implements WorkOperatPresenter {
    protected IActivity activity;

    public WorkOperatPresenterImpl(IActivity activity) {
        this.activity = activity;
    }

    @Override
    public void operateApplication(CollectionAppDTO application) {
    }
}
