/*
 * Sends certification requests through RequestFactor.sendRequest: initCertification builds its own
 * CompanyBase, while submitCertification forwards whatever object the caller passes. Each request
 * reports to its own listener, set through setInitListener or setSubmitListener.
 */
package com.bramero.vwechat.managecompany.model.impl;

import com.bramero.vwechat.managecompany.bean.CompanyBase;
import com.bramero.vwechat.managecompany.model.IEnterpriseCertificationModel;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.task.RequestFactor;

public class EnterpriseCertificationModel implements IEnterpriseCertificationModel{
    private IRequestListener initListener;
    private IRequestListener submitListener;

    public EnterpriseCertificationModel() {


    }

    @Override
    public void initCertification() {
        // A fresh CompanyBase is created on every call and init() runs before sending, so no
        // request data is kept between calls.
        CompanyBase companyBase = new CompanyBase();
        companyBase.init();
        RequestFactor.sendRequest(initListener, companyBase, "2503");
    }

    @Override
    public void submitCertification(Object companyBase) {
        RequestFactor.sendRequest(submitListener, companyBase, "2504");
    }

    public void setInitListener(IRequestListener initListener) {
        this.initListener = initListener;
    }

    public void setSubmitListener(IRequestListener submitListener) {
        this.submitListener = submitListener;
    }
}
