/*
 * Entrance screen for managing departments: on top of loading and removing departments, it loads
 * the entrance and adds, edits or deletes based on a selected BaseContactBean. It also handles
 * activity results.
 */
package com.bramero.vwechat.managecompany.presenter;

import com.bramero.vwechat.createcompany.model.IActivityResult;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;

public interface IManageEntrancePresenter extends IDeptManagePresenter, IActivityResult{
    void addDept(BaseContactBean selectedDept);
    void loadEntrance();

    void deleteDept(BaseContactBean bean);

    void editDept(BaseContactBean selectedDept);
}
