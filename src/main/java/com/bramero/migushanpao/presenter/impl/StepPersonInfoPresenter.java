/*
 * Fills a personal-info form from the stored profile when built, and on submit saves the form only
 * if it differs from that profile. Changed values are written into a StepPersonInfo, serialized to
 * JSON and sent through the step model. The nested Listener shows loading from its construction
 * until the reply. On success it stores the same JSON locally, shows a saved message and leaves
 * the screen. Unchanged input skips the request and reports success directly.
 */
package com.bramero.migushanpao.presenter.impl;

import com.alibaba.fastjson.JSON;
import com.bramero.migushanpao.bean.Constant;
import com.bramero.migushanpao.bean.StepPersonInfo;
import com.bramero.migushanpao.model.StepCounterModel;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.migushanpao.network.listener.IRequestListener;
import com.bramero.migushanpao.presenter.IStepPersonInfoPresenter;
import com.bramero.migushanpao.view.IStepPersonInfoView;

public class StepPersonInfoPresenter implements IStepPersonInfoPresenter {

    private IStepPersonInfoView view;

    public StepPersonInfoPresenter(IStepPersonInfoView view) {
        this.view = view;
        init();
    }

    private void init() {
        StepPersonInfo personInfo = StepCounterModel.getInstance().getPersonInfo();
        // With no stored profile only sex is pushed, as 1; the other fields keep whatever the view
        // already shows.
        if (personInfo == null) {
            view.setSex(1);
        } else {
            view.setSex(personInfo.getSex());
            // Stored values of zero or below count as unset and are not pushed to the view.
            if (personInfo.getHeight() > 0)
                view.setHeight(personInfo.getHeight());
            if (personInfo.getWeight() > 0)
                view.setWeight(personInfo.getWeight());
            if (personInfo.getTargetSteps() > 0)
                view.setTarget((int) personInfo.getTargetSteps());
        }
    }

    @Override
    public void submit() {
        int sex = view.getSex();
        int height = view.getHeight();
        int targe = view.getTarget();
        double weight = view.getWeight();

        StepPersonInfo personInfo = StepCounterModel.getInstance().getPersonInfo();

        // Decides whether a save is needed. With no profile, anything other than the defaults (sex
        // 1, other fields not above zero) is a change; with a profile, any differing field is.
        // Example: no profile, sex 1, height 0, target 0, weight 0 gives false, so no request is
        // sent.
        if (personInfo == null && (sex != 1 || height > 0 || targe > 0 || weight > 0) || personInfo != null && (sex != personInfo.getSex() || height != personInfo.getHeight() || targe != personInfo.getTargetSteps() || weight != personInfo.getWeight())) {
            // A profile object is created only when none was stored, and the phone number is
            // always set to the current login name.
            if (personInfo == null) personInfo = new StepPersonInfo();
            personInfo.setSex(sex);
            personInfo.setHeight(height);
            personInfo.setTargetSteps(targe);
            personInfo.setWeight(weight);
            personInfo.setTelNum(Constant.loginName);
            // The JSON is taken before the request, so the Listener stores exactly what was sent.
            StepCounterModel.getInstance().setPersonInfo(personInfo, new Listener(JSON.toJSONString(personInfo)));
        } else {
            view.Toast("保存成功");
            view.onBack();
        }

    }

    private class Listener implements IRequestListener{

        private String person;

        Listener(String person){
            this.person = person;
            view.startLoading();
        }

        @Override
        public void onSuccess(Object result) {
            // Local storage is updated only after the server accepts the change.
            StepCounterModel.getInstance().setPersonInfo(person);
            view.Toast("保存成功");
            view.stopLoading();
            view.onBack();
        }

        @Override
        public void onFailed(Object result) {
            // The failure result is cast to HttpResponse, and its description text becomes the
            // message shown.
            HttpResponse response = (HttpResponse)result;
            view.stopLoading();
            view.Toast(response.getResponseDesc());
        }
    }
}
