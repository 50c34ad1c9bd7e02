/*
 * SMS-code login screen built on VerifyPhoneNumActivity's phone field and button. Both start
 * methods launch it with request code 1002, and the switch variant skips the form and opens
 * SmsCodeActivity at once. When SmsCodeActivity answers 1001, the data is passed back to the
 * caller as 1003 and this screen closes.
 */
package com.bramero.vwechat.ui.password;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bramero.vwechat.R;
import com.bramero.vwechat.util.UIHelper;
import com.rennodor.utils.NetworkUtils;

/**
 * 验证码登录
 */
public class CodeLoginActivity extends VerifyPhoneNumActivity {
    /**
     * Extra key that onCreate reads back to fill the phone field.
     */
    public static String telNumKey = "tel_num";

    /**
     * The context must be an Activity, because any other Context fails the cast.
     */
    public static void startLogin(Context context, String telNum) {
        Intent intent = new Intent(context, CodeLoginActivity.class);
        intent.putExtra("flag", "login");
        intent.putExtra(telNumKey, telNum);
        ((Activity)context).startActivityForResult(intent,1002);
    }

    public static void startLoginFromSwitch(Context context, String telNum) {
        Intent intent = new Intent(context, CodeLoginActivity.class);
        intent.putExtra("flag", "login");
        intent.putExtra(telNumKey, telNum);
        intent.putExtra("isfromyijiyihao", true);
        ((Activity)context).startActivityForResult(intent,1002);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are ignored, even one with result code 1001.
        if(null == data) return;
        switch (requestCode){
            case 1000:
                if (resultCode == 1001) {
                    setResult(1003, data);
                    finish();
                }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field is filled before the branch, so both paths read the number from it.
        phoneNumEdit.setText(getIntent().getStringExtra(telNumKey));
        if (getIntent().getBooleanExtra("isfromyijiyihao", false)) {
            Intent intent = new Intent(this, SmsCodeActivity.class);
            intent.putExtra("telNum", phoneNumEdit.getText().toString());
            intent.putExtra("type", "1");
            startActivityForResult(intent, 1000);
            // This return also skips hiding vwt_protocol_ll below.
            return;
        } else {
            verifyCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in order: empty, then format, then connection. The first failure
                    // shows its warning and nothing is sent.
                    if (phoneNumEdit.getText().toString().equals("")) {
                        showWarning("请输入手机号码");
                        return;
                    }
                    if (!UIHelper.isPhoneNumber(phoneNumEdit.getText().toString())) {
                        showWarning("手机号码格式不正确，请重新输入");
                        return;
                    }
                    if (!NetworkUtils.isConnected(CodeLoginActivity.this)) {
                        showWarning("连接异常，请检查网络！");
                        return;
                    }
                    // Request code 1000 routes the answer to onActivityResult.
                    Intent intent = new Intent(CodeLoginActivity.this, SmsCodeActivity.class);
                    intent.putExtra("telNum", phoneNumEdit.getText().toString());
                    intent.putExtra("type", "1");
                    startActivityForResult(intent, 1000);
                }
            });
        }
        findViewById(R.id.vwt_protocol_ll).setVisibility(View.GONE);
    }

}
