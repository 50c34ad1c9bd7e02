/*
 * View contract for a request screen that reads and writes a single sub-department name.
 */
package com.bramero.vwechat.managecompany.view;

import com.bramero.vwechat.network.view.RequestView;

public interface IAddSubDeptView extends RequestView
{
    void setSubDeptName(String name);
    
    String getSubDeptName();
}
