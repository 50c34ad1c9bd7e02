/*
 * Sends worker add, delete and edit requests through RequestFactor.sendRequest. Each request has
 * its own fixed code string and its own listener field, set through the matching setter. Only the
 * listener fields are held, so the calls share no other state.
 */
package com.bramero.vwechat.managecompany.model.impl;

import com.bramero.vwechat.managecompany.bean.AddWorkerBean;
import com.bramero.vwechat.managecompany.bean.DeleteWorkerBean;
import com.bramero.vwechat.managecompany.bean.EditWorkerBean;
import com.bramero.vwechat.managecompany.model.IWorkerModel;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.task.RequestFactor;

public class WorkerModel implements IWorkerModel{
    private IRequestListener addListener;
    private IRequestListener deleteListener;
    private IRequestListener updateListener;




    @Override
    public void addWorker(AddWorkerBean addWorkerBean) {
        RequestFactor.sendRequest(addListener, addWorkerBean, "2604");
    }

    @Override
    public void deleteWorker(DeleteWorkerBean deleteWorkerBean) {
        RequestFactor.sendRequest(deleteListener, deleteWorkerBean, "2606");
    }

    @Override
    public void editWorker(EditWorkerBean editWorkerBean) {
        // Edit requests report through updateListener, so callers wire edit handling with
        // setUpdateListener.
        RequestFactor.sendRequest(updateListener, editWorkerBean, "2605");
    }


    public void setAddListener(IRequestListener addListener) {
        this.addListener = addListener;
    }

    public void setDeleteListener(IRequestListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setUpdateListener(IRequestListener updateListener) {
        this.updateListener = updateListener;
    }
}
