/*
 * Collects enterprise registration details from a form view, validates them and submits them
 * through an enterprise-info model; on success it hands the submitted record back to the calling
 * activity as JSON. The constructor builds the model from the launching intent and pre-fills the
 * form, either from a CompanyInfo the model already holds or from login data. Member-level and
 * region choices come from lists supplied by the model. The chosen member level is kept in
 * selectedMemberLevel, which loadData requires before it submits. The model reports back through
 * requestListener, whose success path serializes the companyInfo that loadData last built.
 */
package com.bramero.vwechat.managecompany.presenter.impl;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.entity.EnterpriseInfo;
import com.bramero.vwechat.managecompany.bean.CompanyInfo;
import com.bramero.vwechat.managecompany.bean.MemberLevelBean;
import com.bramero.vwechat.managecompany.model.IEnterpriseInfoModel;
import com.bramero.vwechat.managecompany.model.impl.EnterpriseInfoModel;
import com.bramero.vwechat.managecompany.presenter.IEnterEnterpriseInfoPresenter;
import com.bramero.vwechat.managecompany.utils.PatternUtil;
import com.bramero.vwechat.managecompany.utils.ValidateEmptyException;
import com.bramero.vwechat.managecompany.utils.ValidateUtils;
import com.bramero.vwechat.managecompany.view.IEnterEnterpriseInfoView;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.utils.ToastUtils;

public class EnterEnterpriseInfoPresenter implements IEnterEnterpriseInfoPresenter {

    private final IEnterEnterpriseInfoView view;
    private final Activity activity;
    private IEnterpriseInfoModel model;
    /**
     * Rebuilt on every loadData that passes validation; the success callback serializes this
     * field, so it always reflects the most recent submission.
     */
    private CompanyInfo companyInfo;
    /**
     * Null until the constructor's pre-fill finds a matching id or the user picks a level through
     * onMemberLevelSelected; loadData refuses to submit while it is null.
     */
    private MemberLevelBean selectedMemberLevel;

    private final IRequestListener requestListener = new IRequestListener() {
        @Override
        public void onFailed(Object arg) {
            HttpResponse response = (HttpResponse) arg;
            view.showLoading();
            // Response code -2505 replaces the server description with a "name already registered"
            // message; other failures pass the response through unchanged with "保存失败" as the extra
            // text.
            if ("-2505".equals(response.getResponseCode())) {
                response.setResponseDesc("该企业名称已被注册，请联系客户经理！");
            }
            ToastUtils.showResponseToast(view, response, "保存失败");
        }

        @Override
        public void onSuccess(Object arg) {
            view.showLoading();
            view.showToast2("保存成功");
            Intent intent = new Intent();
            // The caller receives the saved record under the "info" extra as a fastjson string,
            // together with RESULT_OK.
            intent.putExtra("info", JSON.toJSONString(companyInfo));
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    };

    public EnterEnterpriseInfoPresenter(Activity activity, IEnterEnterpriseInfoView view) {
        this.activity = activity;
        this.view = view;

        // The model field is only assigned inside loadInitialData, so every other method depends
        // on this call running first.
        loadInitialData();
    }

    @Override
    public void loadData() {
        // Each value is taken from the view getter shown, and the local variable name decides
        // which CompanyInfo field it fills further down.
        String companyName = view.getEmail();
        String contactPerson = view.getLegalPerson();
        String contactTel = view.getCompanyName();
        String regionName = view.getAddress();
        String corpAddress = view.getContactPhone();
        // The checks run in order and stop at the first failure, whose message is shown as a
        // toast; emptiness checks come before the name and phone format checks, and nothing is
        // submitted on failure.
        try {
            ValidateUtils.checkNotEmpty(companyName, "请输入企业名称！");
            ValidateUtils.checkNotEmpty(contactPerson, "请输入联系人！");
            ValidateUtils.checkNotEmpty(contactTel, "请输入联系方式！");
            ValidateUtils.checkNotEmpty(regionName, "请选择所在城市！");
            ValidateUtils.checkNotEmpty(corpAddress, "请输入企业地址！");
            ValidateUtils.checkNotNull(selectedMemberLevel, "请选择企业人数！");
            ValidateUtils.checkTrue(PatternUtil.isValidName(companyName), "请输入正确的企业名称！");
            ValidateUtils.checkTrue(PatternUtil.isPhoneNumber(contactTel), "请输入正确的手机号！");
        } catch (ValidateEmptyException e) {
            view.showToast2(e.getMessage());
            return ;
        }

        companyInfo = new CompanyInfo();
        companyInfo.init();

        companyInfo.setContactPersonName(contactPerson);
        companyInfo.setContactTel(contactTel);
        companyInfo.setCorpAddress(corpAddress);
        // The member level's id is stored rather than its description; loadInitialData matches on
        // this same id when it restores a saved record.
        companyInfo.setCorpMemberNumber(selectedMemberLevel.getId());
        companyInfo.setCorpName(companyName);
        companyInfo.setRegionName(regionName);

        view.hideLoading();
        // Submission is asynchronous, and its outcome arrives through requestListener.
        model.submitCompanyInfo(companyInfo);
    }

    @Override
    public void submitInfo() {
        // Shows the member-level list; the index the user picks comes back through
        // onMemberLevelSelected.
        view.showProvinceList(model.getMemberLevels());
    }

    @Override
    public void onMemberLevelSelected(int position) {
        // The position indexes the same list that submitInfo displayed, so an index outside that
        // list throws.
        selectedMemberLevel = (MemberLevelBean) model.getMemberLevels().get(position);
        view.setRegion(selectedMemberLevel.getDesc());
    }

    @Override
    public void showRegionPicker() {
        view.showCityList(model.getRegions());
    }

    @Override
    public void onRegionSelected(int position) {
        // The position indexes the region list from showRegionPicker, and the chosen text is
        // written to the view through setCompanyName.
        String region = (String) model.getRegions().get(position);
        view.setCompanyName(region);
    }

    public void loadInitialData() {
        Intent intent = activity.getIntent();

        EnterpriseInfoModel infoModel = new EnterpriseInfoModel();
        infoModel.setListener(requestListener);
        infoModel.loadFromIntent(intent);
        model = infoModel;

        // This local variable shadows the field, which stays null until loadData runs.
        CompanyInfo companyInfo = infoModel.getCompanyInfo();
        if (companyInfo != null) {
            view.setLegalPerson(companyInfo.getCorpAddress());
            view.setCompanyName(companyInfo.getRegionName());
            view.setAddress(companyInfo.getContactPersonName());
            view.setEmail(companyInfo.getCorpName());
            view.setContactPhone(companyInfo.getContactTel());

            // Searches the levels in order for one whose id equals the stored member number; the
            // first match is selected, and if none matches the user must pick a level before
            // saving.
            for (Object item : infoModel.getMemberLevels()) {
                MemberLevelBean memberLevel = (MemberLevelBean) item;
                if (memberLevel.getId().equals(companyInfo.getCorpMemberNumber())) {
                    selectedMemberLevel = memberLevel;
                    view.setRegion(memberLevel.getDesc());
                    break;
                }
            }
        } else {
            // Without a saved record, only the login user name and LoginUtil.getLN() are
            // pre-filled.
            EnterpriseInfo enterpriseInfo = LoginUtil.getEnterpriseInfo();
            if (enterpriseInfo != null) {
                view.setAddress(enterpriseInfo.getUserName());
            }
            view.setContactPhone(LoginUtil.getLN());
        }

    }

}
