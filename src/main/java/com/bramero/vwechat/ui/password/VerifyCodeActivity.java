/*
 * Drives a phone-number screen that either finishes registration (intent "type" equal to "1") or
 * resets a forgotten password (any other type). It does this by sending the phone number, an SMS
 * verification code and an encrypted new password to a server. onCreate reads the intent extras,
 * then builds the views, whose layout depends on that type, then wires the listeners, so that
 * order must stay. The get-code button hands messageHandler to GetCodeTask, whose replies drive
 * the TimeCount countdown that later re-enables the button. Submitting checks the password and
 * runs VerifyCodeTask, which shares loadingDialog3 with the RequestView loading callbacks and
 * either opens the login-or-register screen or returns the credentials to the caller.
 */
package com.bramero.vwechat.ui.password;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.createcompany.presenter.AutoLoginPresenter;
import com.bramero.vwechat.createcompany.presenter.IAutoLoginPresenter;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.network.view.OnShowValidateDlg;
import com.bramero.vwechat.network.view.RequestView;
import com.bramero.vwechat.ui.applicationSequare.EyouthTools;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.util.DeviceUtil;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.PwdCheckUtil;
import com.bramero.vwechat.util.UIHelper;
import com.rennodor.utils.NetworkUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 快速注册获取验证码
 */
public class VerifyCodeActivity extends BaseLoginActivity implements RequestView, TextWatcher, OnShowValidateDlg {

    Handler uiHandler = new Handler();
    /**
     * One loading dialog shared by showLoading, hideLoading and VerifyCodeTask; each new
     * VerifyCodeTask replaces it with a fresh instance.
     */
    LoadingDialog loadingDialog3;
    private EditText telEt;
    private EditText passwordEt;
    private EditText verifyCodeEt;
    private SharedPreferences prefs;
    private Button submitBtn;
    private TextView titleTv, rightBtn, tipTelTv, getCodeTv;
    ACache cache;
    TimeCount timeCount;// 定时器
    private ImageView eyeIv;
    private boolean passwordVisible;
    private SmsObserver smsObserver;
    /**
     * Countdown length in seconds, parsed from a string resource in onCreate and multiplied by
     * 1000 when a TimeCount is built.
     */
    private int countdownSeconds;
    private Context context;
    private IAutoLoginPresenter autoLoginPresenter;

    /**
     * 密码格式效验
     */
    private boolean checkPassword() {

        // Rules are checked in order, and the first failure shows its own toast and returns false:
        // fewer than 8 characters, any space, then PwdCheckUtil.isLetterDigit. The upper limit of
        // 15 is enforced while typing by the watcher in bindListeners, not here. For example, "abc
        // 12345" passes the length check but fails on the space.
        String psw = passwordEt.getText().toString();

        if (psw.length() < 8) {
            Toast.makeText(this, "密码不能小于8位", Toast.LENGTH_LONG).show();
            return false;
        }
        if (psw.contains(" ")) {
            Toast.makeText(this, "密码不能包含空格", Toast.LENGTH_LONG).show();
            return false;
        }
        if (!PwdCheckUtil.isLetterDigit(psw)) {
            Toast.makeText(this, "密码必须包含数字和字母", Toast.LENGTH_LONG).show();
            return false;
        }


        return true;
    }

    /**
     * Filled by readIntentExtras; loginType "1" means registration, "0" picks the reset endpoint
     * in VerifyCodeTask, and initViews treats anything other than "1" as the forgot-password flow.
     */
    private String phoneNum;
    private String loginType;

    private void readIntentExtras() {
        Intent intent = getIntent();
        phoneNum = intent.getStringExtra("phone_num");
        loginType = intent.getStringExtra("type");
    }


    /**
     * Must run after initViews, since every listener here is attached to views that initViews
     * looks up.
     */
    private void bindListeners() {
        // The activity's own TextWatcher methods are empty, so these two registrations do not
        // change the text.
        telEt.addTextChangedListener(this);
        verifyCodeEt.addTextChangedListener(this);
        passwordEt.addTextChangedListener(new TextWatcher() {
            private int selectionStart;
            private int selectionEnd;
            final String maxLengthMessage = "密码不能大于15位";
            private final int maxLength = 15;
            private Toast toast;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = passwordEt.getSelectionStart();
                selectionEnd = passwordEt.getSelectionEnd();
                // With 15 characters and the cursor at the end, typing a 16th gives start = end =
                // 16, so s.delete(15, 16) removes just that character. With a selection, the
                // selected range plus the character before it is removed. Setting the text fires
                // this method again, but the length is then 15, so it does not loop.
                if (s.length() > maxLength) {
                    // One Toast is kept and its text reset, so rapid overflows update a single
                    // toast instead of stacking new ones.
                    if (toast == null) {
                        toast = Toast.makeText(getApplicationContext(),
                                maxLengthMessage, Toast.LENGTH_SHORT);
                    } else {
                        toast.setText(maxLengthMessage);
                    }
                    toast.show();
                    // 超出长度时删除最后输入的字符
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    passwordEt.setText(s);
                    passwordEt.setSelection(tempSelection);
                }
            }
        });
        // Opens the login-or-register screen as a registration with the current phone number; the
        // button is hidden outside the registration flow.
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VerifyCodeActivity.this, JudgeIsLoginOrRegister.class);
                intent.putExtra("isRegist", true);
                intent.putExtra("telNum", telEt.getText().toString().trim());
                startActivity(intent);
            }
        });

        findViewById(R.id.reset_pwd_eye_ll).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips between masked and plain display; passwordVisible tracks the current state
                // and picks the matching eye icon.
                if (passwordVisible) {
                    eyeIv.setBackgroundResource(R.drawable.pwd_invisible_img);
                    passwordVisible = false;
                    passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    eyeIv.setBackgroundResource(R.drawable.pwd_visible_img);
                    passwordVisible = true;
                    passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end of the text after the display mode changes.
                passwordEt.setSelection(passwordEt.getText().toString().length());
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request only starts after checkPassword accepts the password; a failure just
                // shows a toast and leaves the form as it is.
                if (checkPassword()) {
                    new VerifyCodeTask(VerifyCodeActivity.this).execute();
                }
            }
        });

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getCodeTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An offline tap shows a warning and leaves the button enabled, so no request goes
                // out.
                if (!NetworkUtils.isConnected(VerifyCodeActivity.this)) {
                    showWarning("连接异常，请检查网络！");
                    return;
                }
                // Stays disabled until messageHandler either starts the countdown or reports a
                // failure, which blocks repeated requests while one is in flight.
                getCodeTv.setEnabled(false);
                // The "2" passed here is the same marker that messageHandler checks in a what == 1
                // reply before starting the countdown.
                GetCodeTask.requestCode(VerifyCodeActivity.this, telEt.getText().toString().trim(), messageHandler, "2");
            }
        });
    }

    /**
     * Receives GetCodeTask replies; msg.obj is cast to String before the switch, whatever the
     * message code.
     */
    public Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String msgString = (String) msg.obj;
            switch (msg.what) {
                // On success the countdown takes over the button, and the early return skips the
                // re-enable at the end, so the button stays disabled while counting. With
                // countdownSeconds at 60, the timer runs 60000 ms and ticks every 1000 ms.
                case 1:
                    if ("2".equals(msgString)) {
                        timeCount = new TimeCount(countdownSeconds * 1000L, 1000L);
                        timeCount.start();
                    }
                    return;
                // Server-supplied error text is shown as it is; the default case covers any other
                // code with a generic failure message.
                case 2:
                    showWarning(msgString);
                    break;
                default:
                    showWarning(getString(R.string.get_verification_code_failed));
                    break;
            }
            // Reached only by the error cases, letting the user ask for a new code right away.
            getCodeTv.setEnabled(true);
        }

    };

    /**
     * 初始化View
     */
    private void initViews() {
        getCodeTv = (TextView) findViewById(R.id.getcode_tv);
        verifyCodeEt = (EditText) findViewById(R.id.getcode_et);
        tipTelTv = (TextView) findViewById(R.id.tip_tel_tv);
        eyeIv = (ImageView) findViewById(R.id.reset_pwd_eye_iv);
        titleTv = (TextView) findViewById(R.id.title);
        rightBtn = (TextView) findViewById(R.id.txt_right_btn);
        submitBtn = (Button) findViewById(R.id.submit_btn);
        passwordEt = (EditText) findViewById(R.id.querypsw_et);
        telEt = (EditText) findViewById(R.id.newpsw_et);
        // Both the editable field and the tip label show the number passed in as phone_num.
        telEt.setText(getIntent().getStringExtra("phone_num"));
        tipTelTv.setText(getIntent().getStringExtra("phone_num"));
        // Anything other than "1" switches to the forgot-password layout: the reset title and
        // button text are set, the get-code row and divider are shown, and the registration button
        // and tip are hidden.
        if (!"1".equals(loginType)) {
            titleTv.setText(getString(R.string.forgot_password));
            rightBtn.setVisibility(View.GONE);
            findViewById(R.id.get_code_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.get_code_line).setVisibility(View.VISIBLE);
            submitBtn.setText(getString(R.string.confirm_reset));
            findViewById(R.id.tip_content_ll).setVisibility(View.GONE);
            findViewById(R.id.divider_ll).setVisibility(View.VISIBLE);
        } else {// 注册时手机号不能改
            // In registration the number comes from the previous screen and cannot be edited.
            telEt.setEnabled(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verifycode);

        cache = ACache.get(this);
        context = this;
        // Integer.parseInt throws NumberFormatException at startup if this resource is not a plain
        // integer.
        countdownSeconds = Integer.parseInt(getString(R.string.activiced_count));
        prefs = getSharedPreferences("first", Context.MODE_PRIVATE);
        // readIntentExtras must come before initViews, which decides the layout from loginType.
        readIntentExtras();
        initViews();
        bindListeners();
        smsObserver = new SmsObserver(this, messageHandler);

        // When offline, the activity stays open with a warning, but autoLoginPresenter is not
        // created and stays null.
        if (!NetworkUtils.isConnected(this)) {
            showWarning("连接异常，请检查网络！");
            return;
        }

        autoLoginPresenter = new AutoLoginPresenter(VerifyCodeActivity.this, this, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event finishes the activity; auto-repeated events fall through
        // to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Empty watcher method: the activity is registered on the phone and code fields but reacts to
     * nothing.
     */
    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Countdown for the get-code button: each tick shows the remaining whole seconds and keeps the
     * button disabled, and the finish restores the label and re-enables it.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            getCodeTv.setEnabled(true);
            getCodeTv.setText(getString(R.string.verification_code));
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Integer division truncates, so 59999 ms remaining shows as 59.
            getCodeTv.setText(String.format(getString(R.string.getting_verification_code_with_time),
                    millisUntilFinished / 1000));
            getCodeTv.setEnabled(false);
        }
    }

    /**
     * Only forwards onChange to the superclass; it adds no other behaviour.
     */
    class SmsObserver extends ContentObserver {

        public SmsObserver(Context context, Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
        }
    }

    @Override
    public void showToast2(CharSequence text) {
        showWarning(text.toString());
    }

    @Override
    public void hideLoading() {
        // Dismisses whichever dialog loadingDialog3 holds at the time, which may be the one
        // created by VerifyCodeTask.
        loadingDialog3.dismiss();
    }

    @Override
    public void showLoading() {
        // Created on first use and reused on later calls.
        if (loadingDialog3 == null) {
            loadingDialog3 = new LoadingDialog(VerifyCodeActivity.this,
                    R.style.dialogNeed, getString(R.string.please_wait));
        }
        loadingDialog3.show();
    }

    @Override
    public void showValidateDialog() {
        // On confirm, switches to code login for the phone_num taken from the intent.
        AlertDialog.Builder dialogbuilder = new MyAlertDialog.Builder(this);
        dialogbuilder.setTitle(getString(R.string.new_device_verification));
        dialogbuilder.setMessage(getString(R.string.new_device_security_message));
        dialogbuilder.setPositiveButton(getString(R.string.confirm_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                CodeLoginActivity.startLoginFromSwitch(VerifyCodeActivity.this, phoneNum);
            }
        });
        // The dialog is not shown once the activity is finishing.
        if (!isFinishing()) {
            dialogbuilder.show();
        }

    }

    /**
     * 用于注册、登录并重置密码的异步任务
     *
     */
    class VerifyCodeTask extends AsyncTask<String, Integer, String> {
        /**
         * Field initializers run on the UI thread when the task is built, so the code and the
         * encrypted, trimmed password are captured before the background work starts.
         */
        String sendVerifyCode = verifyCodeEt.getText().toString();
        String sendPassword = EyouthTools.encryptPassword(passwordEt.getText().toString().trim());

        /**
         * Replaces loadingDialog3 with a new dialog and shows it at once; onPostExecute dismisses
         * it in its finally block.
         */
        public VerifyCodeTask(Context context) {
            loadingDialog3 = new LoadingDialog(VerifyCodeActivity.this,
                    R.style.dialogNeed, getString(R.string.please_wait));
            loadingDialog3.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            HashMap<String, String> map = new HashMap<>();
            map.put("telNum", telEt.getText().toString().trim());
            map.put("verifyCode", sendVerifyCode);
            map.put("password", sendPassword);
            // "6033" is the default endpoint, with the device id and session id added for
            // registration ("1"). "6036" is used when loginType is "0", and other types send the
            // base map to "6033".
            String url = "6033";
            if (TextUtils.equals("1", loginType)) {
                map.put("imei", DeviceUtil.getDeviceUuid(VerifyCodeActivity.this));
                map.put("sessionId", VWeChatApplication.getInstance().getSessionId());//绑定设备至sessionId下
            } else if (TextUtils.equals("0", loginType)) {
                url = "6036";
            }
            // The raw response string is returned unchanged for onPostExecute to parse.
            result = HttpUtil.getInstance().requestRSA(
                    map, url);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // When checkNetwork fails, nothing is shown here and the finally block only
                // dismisses the dialog.
                if (checkNetwork(VerifyCodeActivity.this)) {
                    // An empty or null body is treated as a connection failure.
                    if ("".equals(result) || null == result) { // 判断网络接口是否通畅
                        String message = getString(R.string.connection_error_check_network);
                        UIHelper.showToast(VerifyCodeActivity.this, message);
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    String response_code = jsonObject.getString("response_code");
                    // "0000" is the only success code; any other code reads tipInfo from the JSON
                    // string in response_body and shows it.
                    if (response_code.equals("0000")) {// 返回成功
                        if ("1".equals(loginType)) {// 注册，并登录
                            Intent intent = new Intent(VerifyCodeActivity.this, JudgeIsLoginOrRegister.class);
                            intent.putExtra("isRegist", true);
                            intent.putExtra("telNum", telEt.getText().toString().trim());
                            startActivity(intent);
                        } else {// 忘记密码，重置后跳转到登录界面
                            Intent intent = new Intent();
                            intent.putExtra("phone_num", telEt.getText().toString().trim());
                            intent.putExtra("phone_pwd", passwordEt.getText().toString().trim());
                            // The reset flow returns result code 1002 to the caller with the phone
                            // number and the new password in plain text.
                            setResult(1002, intent);
                            finish();
                        }
                    } else {
                        String response_body = jsonObject.getString("response_body");
                        com.alibaba.fastjson.JSONObject bodyobject = JSON.parseObject(response_body);
                        String tipInfo = bodyobject.getString("tipInfo");
                        UIHelper.showToast(VerifyCodeActivity.this, tipInfo);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Dismisses only while the activity is not finishing; after a successful reset
                // finish() has already run, so this step is skipped.
                if (!isFinishing()) {
                    loadingDialog3.dismiss();
                }
            }
        }
    }

    /**
     * Closes the stored activity when a dialog button is pressed. The activity field has no
     * constructor to set it, so it must be assigned before use, or onClick throws a
     * NullPointerException.
     */
    static class FinishClickListener implements DialogInterface.OnClickListener {
        VerifyCodeActivity activity;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.finish();
        }
    }
}
