/*
 * Drives the certification step before submission. bindInfo reads status flags and saved info
 * strings from a JSON object, marks finished sections on the view and keeps the info.
 * goToPreviousStep opens EnterEnterpriseInfoActivity with the certificate bean under code 16.
 * goToNextStep opens SubmitDocumentsActivity with the office info under code 17. onActivityResult
 * stores what each screen returns, and submitStep checks two upload flags before sending a
 * CompanyBase through the model.
 */
package com.bramero.vwechat.managecompany.presenter.impl;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.managecompany.bean.CompanyBase;
import com.bramero.vwechat.managecompany.bean.EnterpriseCertificateInfoBean;
import com.bramero.vwechat.managecompany.model.IEnterpriseCertificationModel;
import com.bramero.vwechat.managecompany.model.impl.EnterpriseCertificationModel;
import com.bramero.vwechat.managecompany.presenter.ICertificationStepPresenter;
import com.bramero.vwechat.managecompany.view.IEnterpriseCertificationView;
import com.bramero.vwechat.managecompany.view.impl.EnterEnterpriseInfoActivity;
import com.bramero.vwechat.managecompany.view.impl.SubmitDocumentsActivity;
import com.bramero.vwechat.network.listener.IRequestListener;

/**
 * 企业认证准备状态
 */
class CertificationReadyPresenter implements ICertificationStepPresenter {

  private final Activity activity;
  private final IEnterpriseCertificationView view;
  private final IEnterpriseCertificationModel model;

  /**
   * Stays null until bindInfo or a code-17 result sets it; it is passed on to
   * SubmitDocumentsActivity.
   */
  private String corpOfficeInfo;
  /**
   * Created only in bindInfo, so a code-16 result that arrives before bindInfo has nothing to
   * update, which the null check there allows for.
   */
  private EnterpriseCertificateInfoBean certificateInfo;

  CertificationReadyPresenter(Activity activity, IEnterpriseCertificationView view) {
    this.activity = activity;
    this.view = view;

    EnterpriseCertificationModel model = new EnterpriseCertificationModel();
    model.setSubmitListener(submitListener);
    this.model = model;
  }

  void bindInfo(JSONObject info) {
    // A status of 1 marks the section done; fastjson's getIntValue gives 0 for a missing key, so
    // an absent flag counts as not done.
    if (info.getIntValue("corpPrefectStatus") == 1) {
      view.submitCertification();
    }

    if (info.getIntValue("corpOfficeStatus") == 1) {
      view.clearForm();
    }

    // Each call replaces both the office info and the whole certificate bean.
    corpOfficeInfo = info.getString("corpOfficeInfo");
    certificateInfo = new EnterpriseCertificateInfoBean();
    certificateInfo.setRegionInfo(info.getString("regionInfo"));
    certificateInfo.setMemberLevel(info.getString("memberLevel"));
    certificateInfo.setCorpPrefectInfo(info.getString("corpPrefectInfo"));
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {

        // Code 16 matches goToPreviousStep. The section is marked done even when certificateInfo
        // is still null.
        case 16:
          view.submitCertification();
          if (certificateInfo != null) {
            certificateInfo.setCorpPrefectInfo(data.getStringExtra("info"));
          }
          break;

        // Code 17 matches goToNextStep, and the returned "info" string replaces the stored office
        // info.
        case 17:
          view.clearForm();
          corpOfficeInfo = data.getStringExtra("info");
          break;
      }
    }
  }

  private final IRequestListener submitListener = new IRequestListener() {
    @Override
    public void onSuccess(Object object) {
      view.showLoading();
      view.showToast2("\u63d0\u4ea4\u6210\u529f");
      // On success the activity finishes without setting a result code.
      activity.finish();
    }

    @Override
    public void onFailed(Object object) {
      view.showLoading();
      view.showToast2("\u63d0\u4ea4\u5931\u8d25");
    }
  };

  @Override
  public void submitStep() {
    // Checks run in order, and the first failing one toasts and stops the submit.
    if (!view.isIdCardUploaded()) {
      view.showToast2("\u8bf7\u586b\u5199\u4f01\u4e1a\u4fe1\u606f");
      return;
    }
    if (!view.isLicenseUploaded()) {
      view.showToast2("\u8bf7\u4e0a\u4f20\u8ba4\u8bc1\u516c\u51fd");
      return;
    }

    view.hideLoading();
    // The request carries only what init() fills in.
    CompanyBase request = new CompanyBase();
    request.init();
    model.submitCertification(request);
  }

  @Override
  public void goToNextStep() {
    SubmitDocumentsActivity.start(activity, corpOfficeInfo,
        17);
  }

  @Override
  public void goToPreviousStep() {
    EnterEnterpriseInfoActivity.launch(activity, certificateInfo,
        16);
  }

}
