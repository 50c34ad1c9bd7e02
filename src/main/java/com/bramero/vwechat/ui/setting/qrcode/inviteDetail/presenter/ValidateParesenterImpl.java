/*
 * Presenter that connects the invite detail screen to the model. validate() raises the screen's
 * loading dialog and sends the join request. It then routes the listener's result back to the
 * activity, which marks the invite confirmed on success or toasts the error text on failure.
 */
package com.bramero.vwechat.ui.setting.qrcode.inviteDetail.presenter;

import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.ui.setting.qrcode.inviteDetail.model.ValidateModel;
import com.bramero.vwechat.ui.setting.qrcode.inviteDetail.model.ValidateModelImpl;
import com.bramero.vwechat.ui.setting.qrcode.inviteDetail.view.InviteDetailActivity;

public class ValidateParesenterImpl implements ValidatePresenter {

    private final ValidateModel model;
    private final InviteDetailActivity view;

    public ValidateParesenterImpl(InviteDetailActivity v) {
        view = v;
        model = new ValidateModelImpl();
    }


    @Override
    public void validate(String operationMemberId, String qrcodeCreaterId, long groupId) {
        // On the activity, hideLoading() shows the loading dialog and showLoading() dismisses it.
        view.hideLoading();
        model.requestValidate(operationMemberId, qrcodeCreaterId, groupId, new IRequestListener() {
            @Override
            public void onFailed(Object result) {
                // The failure result is shown as text, and then the dialog is dismissed.
                view.showToast2(String.valueOf(result));
                view.showLoading();
            }

            @Override
            public void onSuccess(Object result) {
                view.showLoading();
                // The dialog is dismissed first because onInviteSuccess ends by finishing the
                // page.
                view.onInviteSuccess();
            }
        });
    }
}
