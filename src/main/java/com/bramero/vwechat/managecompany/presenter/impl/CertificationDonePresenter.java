/*
 * Acts as the final step of enterprise certification. Constructing it calls initView, which puts
 * the shared view into its submitted, cleared and disabled state. Submit and both navigation
 * actions show only the same toast, and activity results are ignored.
 */
package com.bramero.vwechat.managecompany.presenter.impl;

import android.content.Intent;

import com.bramero.vwechat.managecompany.presenter.ICertificationStepPresenter;
import com.bramero.vwechat.managecompany.view.IEnterpriseCertificationView;

/**
 * 企业认证完成
 */
class CertificationDonePresenter implements ICertificationStepPresenter {

  private final IEnterpriseCertificationView view;

  CertificationDonePresenter(IEnterpriseCertificationView view) {
    this.view = view;
    // initView runs inside the constructor, so the view must already be usable when this presenter
    // is created.
    initView();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

  }

  @Override
  public void submitStep() {
    view.showToast2("\u4f01\u4e1a\u8ba4\u8bc1\u4fe1\u606f\u5df2\u63d0\u4ea4\u5e76\u6b63\u5728\u5ba1\u6838");
  }

  @Override
  public void goToNextStep() {
    view.showToast2("\u4f01\u4e1a\u8ba4\u8bc1\u4fe1\u606f\u5df2\u63d0\u4ea4\u5e76\u6b63\u5728\u5ba1\u6838");
  }

  @Override
  public void goToPreviousStep() {
    view.showToast2("\u4f01\u4e1a\u8ba4\u8bc1\u4fe1\u606f\u5df2\u63d0\u4ea4\u5e76\u6b63\u5728\u5ba1\u6838");
  }

  public void initView() {
    view.submitCertification();
    view.clearForm();
    view.disable();
  }
}
