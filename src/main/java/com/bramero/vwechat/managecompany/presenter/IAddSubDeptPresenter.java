/*
 * Presenter contract for a sub-department form: submit or cancel, plus activity-result handling
 * from IActivityResult.
 */
package com.bramero.vwechat.managecompany.presenter;

import com.bramero.vwechat.createcompany.model.IActivityResult;

public interface IAddSubDeptPresenter extends IActivityResult{
    void submitDept();

    void cancelDept();
}
