/*
 * Screen callbacks the presenter uses for the avatar, QR bitmap, user details and error toasts.
 */
package com.bramero.vwechat.ui.setting.qrcode;

import android.graphics.Bitmap;

import java.util.List;

public interface QrCodeView {

    void showToast(String erroMsg);

    void showUserInfo(final List superDepts, final String duty);

    void loadHeadAvatar();

    void showQrBitmap(final Bitmap qrBitmap);
}
