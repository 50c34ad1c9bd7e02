/*
 * Base contract for worker forms, with name, phone and department readable and writable, plus
 * clearing the inputs and showing an error; IAddWorkerView extends it.
 */
package com.bramero.vwechat.managecompany.view;

import com.bramero.vwechat.network.view.RequestView;

public interface IManageWorkerView extends RequestView
{
    String getWorkerName();
    void setWorkerName(String n);
    
    String getWorkerPhone();
    
    String getWorkerDept();
    
    void setWorkerPhone(String p);
    
    void clearInputs();
    
    void showWorkerError(String msg);
    
    void setWorkerDept(String dept);
}
