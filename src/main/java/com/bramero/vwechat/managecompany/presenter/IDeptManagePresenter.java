/*
 * Loads the department list and removes a single department given as a BaseContactBean.
 */
package com.bramero.vwechat.managecompany.presenter;

import com.bramero.vwechat.managecompany.bean.BaseContactBean;

public interface IDeptManagePresenter {
    void loadDepts();
    void removeDept(BaseContactBean bean);
}
