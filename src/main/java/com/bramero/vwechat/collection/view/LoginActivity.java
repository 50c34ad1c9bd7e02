/*
 * Lets the user sign in or register with a username and password through AuthManager, and closes
 * with RESULT_OK once authenticated. onCreate sets up the views and then checks for an existing
 * session, finishing at once if AuthManager reports one. Login and register check the input on the
 * UI thread, disable both buttons, call the asynchronous AuthManager methods and handle the
 * callbacks on the UI thread, enabling the buttons again on either outcome. A text link switches
 * between login and register mode by changing which button is visible and retitling the bar.
 */
package com.bramero.vwechat.collection.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.bramero.vwechat.R;
import com.bramero.vwechat.collection.auth.AuthManager;
import com.bramero.vwechat.collection.network.LoginResponse;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.util.UIHelper;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity {

    private EditText etUsername;
    private EditText etPassword;
    private Button btnLogin;
    private Button btnRegister;
    private TextView tvSwitchMode;
    private ProgressBar progressBar;

    private AuthManager authManager;
    /**
     * Starts in login mode; each toggleMode call flips it.
     */
    private boolean isLoginMode = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ImmersionBar.with(this)
                .statusBarColor(R.color.status_bar)
                .fitsSystemWindows(true)
                .init();

        initViews();
        checkAutoLogin();
    }

    /**
     * 检查自动登录
     */
    private void checkAutoLogin() {
        // authManager is assigned here rather than in initViews; the click handlers use it, which
        // works because onCreate calls this before any click can arrive.
        authManager = AuthManager.getInstance(this);

        // An existing session skips the form entirely and ends with the same RESULT_OK that a
        // fresh login gives.
        if (authManager.isLoggedIn()) {
            // 已登录，直接返回
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // 返回按钮
        findViewById(R.id.a_topbar_left_btn).setOnClickListener(v -> onBackClicked(v));

        // 标题
        TextView titleTv = (TextView) findViewById(R.id.a_topbar_title);
        titleTv.setText(getString(R.string.account_login));

        // 表单
        etUsername = findViewById(R.id.et_username);
        etPassword = findViewById(R.id.et_password);
        btnLogin = findViewById(R.id.btn_login);
        btnRegister = findViewById(R.id.btn_register);
        tvSwitchMode = findViewById(R.id.tv_switch_mode);
        progressBar = findViewById(R.id.progress_bar);

        // 登录按钮
        btnLogin.setOnClickListener(v -> onLoginClicked(v));

        // 注册按钮
        btnRegister.setOnClickListener(v -> onRegisterClicked(v));

        // 切换登录/注册模式
        tvSwitchMode.setOnClickListener(v -> onSwitchModeClicked(v));
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void onLoginClicked(View v) {
        doLogin();
    }

    private void onRegisterClicked(View v) {
        doRegister();
    }

    private void onSwitchModeClicked(View v) {
        toggleMode();
    }


    /**
     * 执行登录
     */
    private void doLogin() {
        // Both fields are trimmed, so input made only of spaces counts as empty and is rejected by
        // the checks below.
        String username = etUsername.getText().toString().trim();
        String password = etPassword.getText().toString().trim();

        if (TextUtils.isEmpty(username)) {
            UIHelper.showToast(this, "请输入用户名");
            return;
        }

        if (TextUtils.isEmpty(password)) {
            UIHelper.showToast(this, "请输入密码");
            return;
        }

        // Disables both buttons until the callback arrives, so a second tap cannot start another
        // request.
        setLoading(true);

        authManager.loginAsync(username, password, new AuthManager.LoginCallback() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                // The callback may arrive off the UI thread, so view changes, the toast and finish
                // are posted through runOnUiThread.
                runOnUiThread(() -> {
                    setLoading(false);
                    UIHelper.showToast(LoginActivity.this, "登录成功");
                    setResult(RESULT_OK);
                    finish();
                });
            }

            @Override
            public void onError(String message) {
                runOnUiThread(() -> {
                    setLoading(false);
                    // The message from AuthManager is appended to the failure prefix as is.
                    UIHelper.showToast(LoginActivity.this, "登录失败: " + message);
                });
            }
        });
    }

    /**
     * 执行注册
     */
    private void doRegister() {
        String username = etUsername.getText().toString().trim();
        String password = etPassword.getText().toString().trim();

        if (TextUtils.isEmpty(username)) {
            UIHelper.showToast(this, "请输入用户名");
            return;
        }

        if (TextUtils.isEmpty(password)) {
            UIHelper.showToast(this, "请输入密码");
            return;
        }

        // Applies only to registering, since login accepts any non-empty password. Length is
        // counted after trimming, so "  abc12 " becomes "abc12", 5 characters, and is rejected.
        if (password.length() < 6) {
            UIHelper.showToast(this, "密码长度不能少于6位");
            return;
        }

        // 使用 用户名@example.com 作为邮箱
        String email = username + "@example.com";

        setLoading(true);

        // The email passed to registerAsync is built from the username plus a fixed domain, so the
        // form needs no separate email field.
        authManager.registerAsync(username, email, password, new AuthManager.LoginCallback() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                runOnUiThread(() -> {
                    setLoading(false);
                    UIHelper.showToast(LoginActivity.this, "注册成功");
                    setResult(RESULT_OK);
                    finish();
                });
            }

            @Override
            public void onError(String message) {
                runOnUiThread(() -> {
                    setLoading(false);
                    UIHelper.showToast(LoginActivity.this, "注册失败: " + message);
                });
            }
        });
    }

    /**
     * 设置加载状态
     */
    private void setLoading(boolean loading) {
        // Loading shows the progress bar and disables both buttons together, whichever mode is
        // showing.
        if (loading) {
            progressBar.setVisibility(View.VISIBLE);
            btnLogin.setEnabled(false);
            btnRegister.setEnabled(false);
        } else {
            progressBar.setVisibility(View.GONE);
            btnLogin.setEnabled(true);
            btnRegister.setEnabled(true);
        }
    }

    /**
     * 切换登录/注册模式
     */
    private void toggleMode() {
        isLoginMode = !isLoginMode;

        // Only one of the two buttons is visible at a time; the title view is looked up again on
        // each call because no field holds it.
        if (isLoginMode) {
            btnLogin.setVisibility(View.VISIBLE);
            btnRegister.setVisibility(View.GONE);
            tvSwitchMode.setText(getString(R.string.no_account_register));

            TextView tv = (TextView) findViewById(R.id.a_topbar_title);
            tv.setText(getString(R.string.account_login));
        } else {
            btnLogin.setVisibility(View.GONE);
            btnRegister.setVisibility(View.VISIBLE);
            tvSwitchMode.setText(getString(R.string.has_account_login));

            TextView tv = (TextView) findViewById(R.id.a_topbar_title);
            tv.setText(getString(R.string.account_register));
        }
    }
}
