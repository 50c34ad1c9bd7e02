/*
 * Holds the mail signature text, built from the app name.
 */
package com.bramero.vwechat.mail.constant;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;

/**
 * The signature is computed when this class first loads, so the application instance must already
 * exist then.
 */
public class Constant {

    //邮件签名
    public static final String signature = "\r\n发自我的"+ VWeChatApplication.getApplication().getString(R.string.app_name)+"\r\n\r\n";
}
