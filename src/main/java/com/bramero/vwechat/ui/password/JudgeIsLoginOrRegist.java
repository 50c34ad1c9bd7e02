/*
 * Screen that lets a phone number enter directly. The button gives an AutoLoginPresenter the
 * application's session id as password and the telNum extra as phone number, then calls login(2).
 * The presenter receives this activity for all three constructor arguments. The loading, warning
 * and new-device methods below are this activity's side of the interfaces it implements.
 */
package com.bramero.vwechat.ui.password;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.createcompany.model.impl.ILoginResult;
import com.bramero.vwechat.createcompany.presenter.AutoLoginPresenter;
import com.bramero.vwechat.createcompany.presenter.IAutoLoginPresenter;
import com.bramero.vwechat.network.view.OnShowValidateDlg;
import com.bramero.vwechat.network.view.RequestView;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;

public class JudgeIsLoginOrRegist extends BaseLoginActivity implements RequestView,View.OnClickListener,ILoginResult,OnShowValidateDlg {

    private ImageView ivJudge;
    private Button btnJudge;
    private TextView tvJudge;
    private IAutoLoginPresenter presenter;
    private boolean isRegist;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_judge_login_or_regist);
        // False when the intent has no isRegist extra.
        isRegist = getIntent().getBooleanExtra("isRegist",false);
        presenter = new AutoLoginPresenter(this,this,this);
        initViews();
    }

    /**
     * Binds the views, routes both buttons to onClick, and sets the fixed enter image and texts.
     */
    private void initViews() {
        ivJudge = (ImageView) findViewById(R.id.judge_iv);
        btnJudge = (Button) findViewById(R.id.judge_btn);
        tvJudge  = (TextView)findViewById(R.id.judge_tv);
        btnJudge.setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        ivJudge.setBackgroundResource(R.drawable.pic_enter);
        btnJudge.setText(getString(R.string.enter_directly));
        tvJudge.setText(getResources().getString(R.string.judge_login));
    }

    @Override
    public void showLoading() {
        dismissLoading();
    }

    @Override
    public void showToast2(CharSequence msg) {
        // Exceptions, including a null msg failing toString, are printed rather than thrown.
        try {
            showWarning(msg.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showValidateDialog() {
        AlertDialog.Builder builder = new MyAlertDialog.Builder(this);
        builder.setTitle(getString(R.string.new_device_verification));
        builder.setMessage(getString(R.string.new_device_security_message));
        // Confirming reopens login through CodeLoginActivity's switch path with the same telNum
        // extra, which goes straight to the SMS code screen.
        builder.setPositiveButton(getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //跳转到登录页面
                CodeLoginActivity.startLoginFromSwitch(JudgeIsLoginOrRegist.this,getIntent().getStringExtra("telNum"));
            }
        });
        // 页面正在关闭时不弹对话框
        if (!this.isFinishing()) {
            builder.show();
        }
    }

    @Override
    public void hideLoading() {
        // Opens a new loading dialog on each call.
        showLoading2();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            finish();
        } else if (v.getId() == R.id.judge_btn){
            // The cast holds because onCreate always assigns an AutoLoginPresenter.
            AutoLoginPresenter tempPresenter = (AutoLoginPresenter)presenter;
            tempPresenter.setPassword(VWeChatApplication.getInstance().getSessionId());
            tempPresenter.setPhoneNum(getIntent().getStringExtra("telNum"));
            tempPresenter.login(2);
        }
    }
}
