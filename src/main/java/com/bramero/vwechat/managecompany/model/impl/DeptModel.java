/*
 * Sends department add, update and delete requests through RequestFactor.sendRequest, each with
 * its own fixed code string and its own listener field. The listeners are set through the three
 * setters; until one is set, the matching request passes a null listener. No state beyond the
 * listeners is kept, so the three calls are independent of each other.
 */
package com.bramero.vwechat.managecompany.model.impl;

import com.bramero.vwechat.managecompany.bean.SubDept;
import com.bramero.vwechat.managecompany.model.IDeptModel;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.task.RequestFactor;

public class DeptModel  implements IDeptModel {
    IRequestListener addListener;
    IRequestListener updateListener;
    IRequestListener deleteListener;


    @Override
    public void addDept(SubDept dept) {
        RequestFactor.sendRequest(addListener, dept, "2601");
    }

    @Override
    public void updateDept(SubDept dept) {
        RequestFactor.sendRequest(updateListener, dept, "2602");
    }

    @Override
    public void deleteDept(SubDept deptId) {
        RequestFactor.sendRequest(deleteListener, deptId, "2603");
    }

    public void setAddListener(IRequestListener l) {
        addListener = l;
    }

    public void setDeleteListener(IRequestListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setUpdateListener(IRequestListener updateListener) {
        this.updateListener = updateListener;
    }
}
