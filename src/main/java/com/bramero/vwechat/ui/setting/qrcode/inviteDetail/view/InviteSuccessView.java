package com.bramero.vwechat.ui.setting.qrcode.inviteDetail.view;

/**
 * 确认信息页面
 * @ClassName: InviteSuccessView
 */
public interface InviteSuccessView {
}
