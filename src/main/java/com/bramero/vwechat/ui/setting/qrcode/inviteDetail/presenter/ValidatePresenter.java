/*
 * Presenter contract that starts confirmation of an invite for the given operator, QR-code member
 * and group.
 */
package com.bramero.vwechat.ui.setting.qrcode.inviteDetail.presenter;

/**
 * 邀请操作接口
 * @ClassName: ValidatePresenter
 */
public interface ValidatePresenter {
    public void validate(String operationMemId, String qrcodeMemId, long groupId);
}
