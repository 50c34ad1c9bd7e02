/*
 * Extends department management by letting the user choose one department as the selection.
 */
package com.bramero.vwechat.managecompany.presenter;

import com.bramero.vwechat.managecompany.bean.BaseContactBean;

public interface IDeptSelectorPresenter extends IDeptManagePresenter {
    void selectDept(BaseContactBean bean);
}
