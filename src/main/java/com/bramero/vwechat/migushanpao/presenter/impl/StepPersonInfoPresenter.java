/*
 * Fills the personal info form from the profile stored in StepCounterModel and sends edits back
 * through the same model. On construction it copies sex into the view, with 1 used when no profile
 * exists, and copies height, weight and target only when they are positive. On submit it compares
 * the form with the stored profile. If anything differs, it writes the values into a profile
 * object and sends it with a Listener; otherwise it reports success and closes at once.
 */
package com.bramero.vwechat.migushanpao.presenter.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.createcompany.model.IBusinessListener;
import com.bramero.migushanpao.bean.StepPersonInfo;
import com.bramero.vwechat.migushanpao.model.StepCounterModel;
import com.bramero.vwechat.migushanpao.presenter.IStepPersonInfoPresenter;
import com.bramero.vwechat.migushanpao.view.IStepPersonInfoView;

/**
 * 模块名：计步器个人信息Presenter
 **/

public class StepPersonInfoPresenter implements IStepPersonInfoPresenter {
    private IStepPersonInfoView view;

    public StepPersonInfoPresenter(IStepPersonInfoView view) {
        this.view = view;

        // init runs inside the constructor, so the view must already accept setter calls when this
        // presenter is built.
        init();
    }

    private void init() {
        StepPersonInfo personInfo = StepCounterModel.getInstance().getPersonInfo();
        if (personInfo == null) {
            view.setSex(1);
        } else {
            view.setSex(personInfo.getSex());
            // Zero or negative values are not pushed, so the form keeps whatever it shows by
            // default for those fields.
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
        int target = view.getTarget();
        double weight = view.getWeight();

        //是否做了修改
        StepPersonInfo personInfo = StepCounterModel.getInstance().getPersonInfo();
        // With no stored profile, the form counts as changed only if it differs from the defaults:
        // sex 1 with height, target and weight all non-positive. For example, a null profile and a
        // form of sex 1, 0, 0, 0 takes the else branch and sends nothing. Weight is compared as an
        // exact double.
        if ((personInfo == null && (sex != 1 || height > 0 || target > 0 || weight > 0)) || (personInfo != null && (sex != personInfo.getSex() || height != personInfo.getHeight() || target != personInfo.getTargetSteps() || weight != personInfo.getWeight()))) {
            if (personInfo == null) {
                personInfo = new StepPersonInfo();
            }
            personInfo.setSex(sex);
            personInfo.setHeight(height);
            personInfo.setTargetSteps(target);
            personInfo.setWeight(weight);
            // The telNum field is filled from LoginUtil.getLN() on every changed submit.
            personInfo.setTelNum(LoginUtil.getLN());

            // The JSON snapshot is taken before the request, so the listener stores exactly the
            // values that were sent.
            StepCounterModel.getInstance().setPersonInfo(personInfo,new Listener(JSON.toJSONString(personInfo)));
        }else{
            view.toast("保存成功");
            view.onBack();
        }
    }

    /**
     * Creating a Listener shows the loading indicator, and both callbacks cancel it.
     */
    private class Listener implements IBusinessListener {
        private String person;

        Listener(String person) {
            this.person = person;
            view.loading(null);
        }

        @Override
        public void onSuccess(JSONObject body) {
            // The local string copy is stored only after the server accepts; on failure nothing
            // local is updated and the form stays open.
            StepCounterModel.getInstance().setPersonInfo(person);
            view.toast("保存成功");
            view.cancelLoading();
            view.onBack();
        }

        @Override
        public void onFailed(HttpResponse response) {
            view.cancelLoading();
            // The failure toast shows the description carried in the HTTP response.
            view.toast(response.getResponseDesc());
        }
    }
}
