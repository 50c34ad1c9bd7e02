/*
 * Presenter entry points: start2 loads the QR page, and saveQrImage stores a rendered view.
 */
package com.bramero.vwechat.ui.setting.qrcode;

import android.view.View;

public interface QrCodePersenter {
    void start2();

    void saveQrImage(View qrPicLayout);
}
