/*
 * Department settings contract: choose a parent department, load the department list, save, and
 * handle activity results.
 */
package com.bramero.vwechat.managecompany.presenter;

import com.bramero.vwechat.createcompany.model.IActivityResult;

public interface ISetDeptPresenter extends IActivityResult{
    void selectParentDept();
    void saveDept();

    void loadDeptList();
}
