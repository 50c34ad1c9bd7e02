/*
 * Choice screen for a phone number. One button opens an H5 login page and the other starts
 * automatic onboarding, both by fetching an SSO token through CommonReq with operation type 1 or
 * 2. On success the page opens in UnifiedBrowserActivity. When that activity returns 10099, a
 * local V1 broadcast with type 258 goes out and this screen finishes. An AutoLoginPresenter is
 * built with this activity for all three arguments.
 */
package com.bramero.vwechat.ui.password;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bramero.library_tbs.view.UnifiedBrowserActivity;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.createcompany.model.impl.ILoginResult;
import com.bramero.vwechat.createcompany.presenter.AutoLoginPresenter;
import com.bramero.vwechat.createcompany.presenter.IAutoLoginPresenter;
import com.bramero.vwechat.network.view.OnShowValidateDlg;
import com.bramero.vwechat.network.view.RequestView;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;

public class JudgeIsLoginOrRegister extends BaseLoginActivity implements RequestView, View.OnClickListener, ILoginResult, OnShowValidateDlg {

    private ImageView ivJudge;
    private Button btnJudge;
    private Button btnJoin;
    private TextView tvJudge;
    private IAutoLoginPresenter presenter;
    private boolean isRegist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_judge_login_or_register);
        // False when the intent carries no isRegist extra.
        isRegist = getIntent().getBooleanExtra("isRegist", false);
        presenter = new AutoLoginPresenter(this, this, this);
        initViews();
    }

    private void initViews() {
        ivJudge = (ImageView) findViewById(R.id.judge_iv);
        btnJudge = (Button) findViewById(R.id.judge_btn);
        btnJoin = (Button) findViewById(R.id.join_btn);
        tvJudge = (TextView) findViewById(R.id.judge_tv);
        btnJudge.setOnClickListener(this);
        btnJoin.setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
    }

    @Override
    public void showLoading() {
        // Closes the loading dialog; hideLoading opens one.
        dismissLoading();
    }

    @Override
    public void showToast2(CharSequence msg) {
        try {
            // Failures, including a null msg, are printed instead of thrown.
            showWarning(msg.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showValidateDialog() {
        AlertDialog.Builder builder = new MyAlertDialog.Builder(this);
        builder.setTitle(getString(R.string.new_device_verification_title));
        builder.setMessage(getString(R.string.new_device_verification_message));
        // Confirming sends the same telNum extra to CodeLoginActivity's switch path, which opens
        // the SMS code screen straight away.
        builder.setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //跳转到登录页面
                CodeLoginActivity.startLoginFromSwitch(JudgeIsLoginOrRegister.this, getIntent().getStringExtra("telNum"));
            }
        });
        // 页面正在关闭时不弹对话框
        if (!this.isFinishing()) {
            builder.show();
        }
    }

    @Override
    public void hideLoading() {
        showLoading2();
    }

    /**
     * operationType：登录H5传1，自动入职传2
     */
    void requestSsoToken(int operationType) {
        // The phone number comes from this activity's telNum extra and is passed on to the browser
        // on success.
        CommonReq.getInstance(this).reqH5SSOToken(operationType, getIntent().getStringExtra("telNum"), new CommonReq.ResultCallbackMore() {
            @Override
            public void onError(int type) {
                // Inside the lambda, this is the callback object. Its private showRequestError
                // therefore runs on the UI thread and calls the activity's showToast2.
                runOnUiThread(() -> this.showRequestError());
            }

            @Override
            public void onLoadingStart() {
                // Loading start opens the dialog through hideLoading, and loading stop closes it
                // through showLoading.
                hideLoading();
            }

            @Override
            public void onLoadingStop() {
                showLoading();
            }

            @Override
            public void onSuccess(int eventType, String url, String name) {
                Intent intent = new Intent(JudgeIsLoginOrRegister.this, UnifiedBrowserActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("telNum", getIntent().getStringExtra("telNum"));
                intent.putExtra("app_name", name);
                intent.putExtra("hideRight", true);
                // Request code 10098 is matched in onActivityResult, and only a 10099 result from
                // the browser finishes this screen.
                startActivityForResult(intent, 10098);
            }

            private void showRequestError() {
                showToast2("请求异常！！");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Data is not read, so null data still triggers the broadcast. super runs afterwards in
        // every case.
        if (requestCode == 10098 && resultCode == 10099) {
            Intent broadcast = new Intent("com.bramero.vwechat.V1");
            broadcast.putExtra("packageName", VWeChatApplication.getApplication().getPackageName());
            broadcast.putExtra("type", 258);
            // Sent through LocalBroadcastManager, so only receivers registered in this process get
            // it.
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            finish();
        } else if (v.getId() == R.id.judge_btn) {
            //登录H5
            requestSsoToken(1);
        } else if (v.getId() == R.id.join_btn) {
            //发出自动入职
            requestSsoToken(2);
        }
    }
}
