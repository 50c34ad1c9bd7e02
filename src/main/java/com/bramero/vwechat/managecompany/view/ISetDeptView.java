/*
 * Request view holding one editable department name, with a way to show an error for it.
 */
package com.bramero.vwechat.managecompany.view;

import com.bramero.vwechat.network.view.RequestView;

public interface ISetDeptView extends RequestView
{
    String getDeptName();

    void showDeptError(String errorMsg);

    void setDeptName(String deptName);
}
