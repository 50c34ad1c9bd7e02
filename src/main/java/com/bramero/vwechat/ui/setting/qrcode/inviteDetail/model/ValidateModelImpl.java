/*
 * Model side of the QR group-invite confirmation. It passes the three IDs and the listener
 * straight to RequestNetty's join-by-QR-code request and adds no logic of its own.
 */
package com.bramero.vwechat.ui.setting.qrcode.inviteDetail.model;

import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.netty.RequestNetty;

/**
 * Model 层实现
 */

public class ValidateModelImpl implements ValidateModel {


    @Override
    public void requestValidate(String operationMemberId, String qrcodeCreaterId, long groupId, IRequestListener listener) {
        RequestNetty.joinGroupByQrCode(operationMemberId, qrcodeCreaterId, groupId, listener);
    }
}
