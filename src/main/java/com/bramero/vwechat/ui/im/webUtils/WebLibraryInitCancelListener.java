/*
 * Dialog cancel handler that clears the add flag on the shared init object and reports it to the
 * callback under code 4.
 */
package com.bramero.vwechat.ui.im.webUtils;

import android.content.DialogInterface;

/**
 * 对话框取消按钮的监听：不添加
 */
class WebLibraryInitCancelListener implements DialogInterface.OnClickListener {
    private final WebLibraryInit.VerifyPhonePrompt outer;

    WebLibraryInitCancelListener(WebLibraryInit.VerifyPhonePrompt outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        outer.init.isAdd = false;
        // The flag is passed on as the string "false".
        outer.callback.willWork(4, outer.init.isAdd + "");
    }
}
