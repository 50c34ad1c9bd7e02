/*
 * Dialog confirm handler that sets the shared add flag and reports it to the callback under code
 * 3. It then opens the phone-number verification screen from the prompt's activity.
 */
package com.bramero.vwechat.ui.im.webUtils;

import android.content.DialogInterface;
import android.content.Intent;

import com.bramero.vwechat.ui.setting.subscribe.VerifyPhoneNum139Activity;

/**
 * 对话框确认按钮的监听：添加并跳转到手机号验证页面
 */
class WebLibraryInitConfirmListener implements DialogInterface.OnClickListener {
    private final WebLibraryInit.VerifyPhonePrompt outer;

    WebLibraryInitConfirmListener(WebLibraryInit.VerifyPhonePrompt outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        outer.init.isAdd = true;
        outer.callback.willWork(3, outer.init.isAdd + "");
        Intent intent = new Intent();
        intent.setClass(outer.activity, VerifyPhoneNum139Activity.class);
        // The screen reads the flag from the "operIsAdd" extra, and it is always true on this
        // path.
        intent.putExtra("operIsAdd", outer.init.isAdd);
        outer.activity.startActivity(intent);
    }
}
