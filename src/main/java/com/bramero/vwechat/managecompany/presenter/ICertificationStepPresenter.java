/*
 * Step-by-step certification flow: move forward or back between steps, submit the current step,
 * and handle activity results.
 */
package com.bramero.vwechat.managecompany.presenter;

import com.bramero.vwechat.createcompany.model.IActivityResult;

public interface ICertificationStepPresenter extends IActivityResult{
    void goToNextStep();
    void goToPreviousStep();
    void submitStep();
}
