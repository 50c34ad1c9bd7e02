/*
 * Declares add, delete and edit operations on workers, each taking its own bean type, so callers
 * build a different bean for each operation.
 */
package com.bramero.vwechat.managecompany.model;

import com.bramero.vwechat.managecompany.bean.AddWorkerBean;
import com.bramero.vwechat.managecompany.bean.DeleteWorkerBean;
import com.bramero.vwechat.managecompany.bean.EditWorkerBean;

public interface IWorkerModel{
    void addWorker(AddWorkerBean addWorkerBean);

    void deleteWorker(DeleteWorkerBean deleteWorkerBean);

    void editWorker(EditWorkerBean editWorkerBean);
}
