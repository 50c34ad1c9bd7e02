/*
 * Abstract base for member-management presenters: it holds the view, the activity, a WorkerModel
 * and the current department in package-private fields for subclasses. loadWorkers clears the
 * worker name field, and onBack opens DeptSelectorActivity for the current department with request
 * code 1.
 */
package com.bramero.vwechat.managecompany.presenter.impl;

import android.app.Activity;

import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.managecompany.model.IWorkerModel;
import com.bramero.vwechat.managecompany.model.impl.WorkerModel;
import com.bramero.vwechat.managecompany.presenter.IManageWorkerPresenter;
import com.bramero.vwechat.managecompany.view.IManageWorkerView;
import com.bramero.vwechat.managecompany.view.impl.DeptSelectorActivity;

/**
 * 成员管理界面基类
 */
public abstract class ManageWorkerPresenter implements IManageWorkerPresenter {

    /**
     * Must be set by a subclass before onBack runs, because onBack reads its id.
     */
    BaseContactBean currentDept;
    IManageWorkerView view;
    Activity activity;
    IWorkerModel workerModel;

    public ManageWorkerPresenter(IManageWorkerView view, Activity activity) {
        this.activity = activity;
        this.view = view;
        this.workerModel = new WorkerModel();
    }

    @Override
    public void loadWorkers() {
        view.setWorkerName("");
    }

    @Override
    public void onBack() {
        DeptSelectorActivity.launch(activity, currentDept.getId(), 1);
    }

}
