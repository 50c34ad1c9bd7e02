/*
 * Combines the certification step contract with activity-result handling and adds no methods of
 * its own.
 */
package com.bramero.vwechat.managecompany.presenter;

import com.bramero.vwechat.createcompany.model.IActivityResult;

public interface IEnterpriseCertificationPresenter extends ICertificationStepPresenter,IActivityResult{

}
