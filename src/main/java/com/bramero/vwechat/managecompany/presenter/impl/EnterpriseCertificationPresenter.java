/*
 * Drives enterprise certification as a sequence of step presenters, passing next, previous, submit
 * and activity-result calls to whichever ICertificationStepPresenter is current. The constructor
 * registers initListener on the model, starts with a CertificationReadyPresenter and requests the
 * certification status. The reply decides the step: a failure with code -2507 switches to
 * CertificationDonePresenter, while a success binds the returned JSON into a ready step.
 */
package com.bramero.vwechat.managecompany.presenter.impl;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.managecompany.model.IEnterpriseCertificationModel;
import com.bramero.vwechat.managecompany.model.impl.EnterpriseCertificationModel;
import com.bramero.vwechat.managecompany.presenter.ICertificationStepPresenter;
import com.bramero.vwechat.managecompany.presenter.IEnterpriseCertificationPresenter;
import com.bramero.vwechat.managecompany.view.IEnterpriseCertificationView;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.utils.ToastUtils;

public class EnterpriseCertificationPresenter implements IEnterpriseCertificationPresenter {

    private final IEnterpriseCertificationView view;
    private final IEnterpriseCertificationModel model;
    private final Activity activity;
    /**
     * Replaced by the initListener callbacks; the delegating methods always act on whichever step
     * is current at the moment they are called.
     */
    private ICertificationStepPresenter stepPresenter;

    protected IRequestListener initListener = new IRequestListener() {
        @Override
        public void onFailed(Object arg) {
            HttpResponse response = (HttpResponse) arg;
            view.showLoading();
            // Only code -2507 changes the step; any other failure leaves the current step in place
            // and shows the response as a toast.
            if ("-2507".equals(response.getResponseCode())) {
                stepPresenter = new CertificationDonePresenter(view);
            } else {
                ToastUtils.showResponseToast(view, response, null);
            }
        }

        @Override
        public void onSuccess(Object arg) {
            // An existing ready step is reused, and a new one is created only after the step was
            // replaced, so a repeated status request rebinds data into the same instance.
            if (!(stepPresenter instanceof CertificationReadyPresenter)) {
                stepPresenter = new CertificationReadyPresenter(activity, view);
            }
            ((CertificationReadyPresenter)stepPresenter).bindInfo((JSONObject) arg);
            view.showLoading();
        }
    };

    public EnterpriseCertificationPresenter(Activity activity, IEnterpriseCertificationView view) {
        this.activity = activity;
        this.view = view;
        model = new EnterpriseCertificationModel();
        ((EnterpriseCertificationModel)model).setInitListener(initListener);
        stepPresenter = new CertificationReadyPresenter(activity, view);
        requestCertificationStatus();
    }

    @Override
    public void goToNextStep() {
        stepPresenter.goToNextStep();
    }

    @Override
    public void goToPreviousStep() {
        stepPresenter.goToPreviousStep();
    }

    /**
     * Can be called again to re-query the status, and each reply may replace the current step.
     */
    public void requestCertificationStatus() {
        view.hideLoading();
        model.initCertification();
    }

    @Override
    public void submitStep() {
        stepPresenter.submitStep();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        stepPresenter.onActivityResult(requestCode, resultCode, data);
    }

}
