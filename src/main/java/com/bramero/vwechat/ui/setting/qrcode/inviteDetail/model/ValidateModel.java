/*
 * Model contract for confirming a QR-code group invite, passing the operator, QR-code member and
 * group ids plus a request listener.
 */
package com.bramero.vwechat.ui.setting.qrcode.inviteDetail.model;

import com.bramero.vwechat.network.listener.IRequestListener;

/**
 * 确认邀请页面的model处理接口
 * @ClassName: ValidateModel
 */
public interface ValidateModel {
    public void requestValidate(String operationMemId, String qrcodeMemId, long groupId, IRequestListener listener);
}
