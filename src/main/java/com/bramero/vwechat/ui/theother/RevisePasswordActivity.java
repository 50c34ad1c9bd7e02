/*
 * Lets the user change or set their login password, with an SMS-style verification code as a
 * second factor. The get-code button first validates both password fields. It then asks
 * GetCodeTask for a code and waits for the result through handler, which starts the TimeCount
 * countdown that re-enables the button when it ends. Submit runs the same validation plus a code
 * check, then RevisePwTask posts the encoded password, RSA-wrapped token and code as request
 * "6040". On success, RevisePwTask updates the ACache flags and closes the screen. Both password
 * fields share one toast and the same 15-character cap.
 */
package com.bramero.vwechat.ui.theother;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.applicationSequare.EyouthTools;
import com.bramero.vwechat.ui.im.announcement.util.RSAUtil;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.password.GetCodeTask;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.PwdCheckUtil;
import com.rennodor.utils.NetworkUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 *
 */
public class RevisePasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private TextView getCodeView;
    private EditText codeEdit;
    private TextView submitView;
    /**
     * Holds the countdown started after the server accepts a code request; a new one is created
     * for each accepted request.
     */
    private TimeCount timeCount;
    /**
     * Copied from the new-password field on submit, before RevisePwTask runs, so the background
     * thread reads this field instead of the view.
     */
    private String newPassword;
    private ACache cache;
    private TextView titleView;
    private LoadingDialog loadingDialog;
    /**
     * Cached per login as "true" when the account has no password yet; this switches the title to
     * the password-setting wording.
     */
    private String pwdIsNull;
    /**
     * Length of the resend countdown in seconds, read from a string resource.
     */
    private int countdownSeconds;
    /**
     * Shared by both length watchers so repeated overflow reuses one toast and changes its text
     * instead of queueing a new toast each time.
     */
    private Toast toast;
    private final String maxLengthMessage="密码不能大于15位";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revise_password);
        // The activiced_count resource must hold a plain decimal integer, or parseInt throws and
        // the screen fails to open.
        countdownSeconds = Integer.parseInt(getString(R.string.activiced_count));
        initPasswordFields();
        initViews();
    }

    private void initPasswordFields() {
        newPasswordEdit = (EditText) findViewById(R.id.new_pw_et);
        confirmPasswordEdit = (EditText) findViewById(R.id.confirm_pw_et);
        cache = ACache.get(this);
        loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "正在努力加载.....");
        // The cache key is the value from LoginUtil.getLN followed by "_PwdIsNull", so each login
        // has its own flag; a missing entry leaves pwdIsNull null and keeps the default title.
        pwdIsNull = cache.getAsString(LoginUtil.getLN(this) + "_PwdIsNull");
    }

    private void initViews() {
        submitView = (TextView) findViewById(R.id.submit_tv);
        getCodeView = (TextView) findViewById(R.id.getcode_tv);
        codeEdit = (EditText) findViewById(R.id.getcode_et);
        submitView.setOnClickListener(this);
        titleView= (TextView) findViewById(R.id.title);
        findViewById(R.id.back_btn).setOnClickListener(this);
        // Caps the new password at 15 characters by undoing the character just typed once the
        // length goes over the limit.
        newPasswordEdit.addTextChangedListener(new TextWatcher() {
            private int start;
            private int end;
            private final int maxLength=15;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                start = newPasswordEdit.getSelectionStart();
                end = newPasswordEdit.getSelectionEnd();
                // For example, typing a 16th character with the cursor at the end gives start =
                // end = 16, and delete(15, 16) removes that character to leave 15. Re-setting the
                // text fires this watcher again, but the length is no longer above 15, so the loop
                // stops.
                if (s.length()>maxLength){
                    if (toast == null) {
                        toast = Toast.makeText(
                                getApplicationContext(), maxLengthMessage,
                                Toast.LENGTH_SHORT);
                    } else {
                        toast.setText(maxLengthMessage);
                    }
                    toast.show();
                    s.delete(start-1, end);
                    int tempSelection = end;
                    newPasswordEdit.setText(s);
                    newPasswordEdit.setSelection(tempSelection);
                }
            }
        });
        // Applies the same 15-character cap to the confirmation field, sharing the toast and
        // message with the first watcher.
        confirmPasswordEdit.addTextChangedListener(new TextWatcher() {
            private int start;
            private int end;
            private final int maxLength=15;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                start = confirmPasswordEdit.getSelectionStart();
                end = confirmPasswordEdit.getSelectionEnd();
                if (s.length()>maxLength){
                    if (toast == null) {
                        toast = Toast.makeText(
                                getApplicationContext(), maxLengthMessage,
                                Toast.LENGTH_SHORT);
                    } else {
                        toast.setText(maxLengthMessage);
                    }
                    toast.show();
                    s.delete(start-1, end);
                    int tempSelection = end;
                    confirmPasswordEdit.setText(s);
                    confirmPasswordEdit.setSelection(tempSelection);
                }
            }
        });
        if ("true".equals(pwdIsNull)) {
            titleView.setText( getString(R.string.password_setting));
        }
        // The code is only requested once both passwords already pass checkPasswords. The button
        // is disabled before the request so a second tap cannot send a duplicate, and the handler
        // re-enables it on failure or when the countdown ends.
        getCodeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetworkUtils.isConnected(RevisePasswordActivity.this)) {
                    if (checkPasswords()){
                        getCodeView.setEnabled(false);
                        GetCodeTask.requestCode(RevisePasswordActivity.this, LoginUtil.getLN(RevisePasswordActivity.this), handler, "0");
                    }
                } else {
                    buiderShow(getString(R.string.connection_error_check_network));
                    return;
                }
            }
        });
    }

    /**
     * Only checks that neither field is empty and shows a toast for the first empty one; content
     * rules are in checkPasswords.
     */
    public boolean validateInputs() {
        if (newPasswordEdit.getText().toString().length() == 0) {
            Toast.makeText(this, getString(R.string.please_enter_new_password), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (confirmPasswordEdit.getText().toString().length() == 0) {
            Toast.makeText(this, getString(R.string.please_enter_confirm_password), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                this.finish();
                break;
            case R.id.submit_tv:// 6040 个人密码修改
                // The verification code is checked only after the passwords pass, so an empty code
                // field never hides a password error.
                if (checkPasswords()) {
                    if (codeEdit.getText().toString().length() == 0) {
                        Toast.makeText(this, getString(R.string.please_enter_verification_code), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The dialog stays up until RevisePwTask.onPostExecute dismisses it, whatever
                    // the server result.
                    loadingDialog.show();
                    newPassword = newPasswordEdit.getText().toString();
                    new RevisePwTask().execute();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs the checks in a fixed order and shows only the first failure: non-empty fields,
     * matching fields, at least 8 characters, no spaces, then PwdCheckUtil.isLetterDigit. Returns
     * true only when all pass. The 15-character upper limit is enforced while typing, not here.
     */
    public boolean checkPasswords() {
        if (validateInputs()) {
            String newPwd = newPasswordEdit.getText().toString();
            String confirmPwd = confirmPasswordEdit.getText().toString();
            if (!confirmPwd.equals(newPwd)) {
                Toast.makeText(RevisePasswordActivity.this, getString(R.string.passwords_do_not_match), Toast.LENGTH_SHORT).show();
            } else if (newPwd.length() < 8) {
                Toast.makeText(RevisePasswordActivity.this, getString(R.string.password_cannot_be_less_than_8_digits), Toast.LENGTH_SHORT).show();
            } else if (newPwd.contains(" ")) {
                Toast.makeText(RevisePasswordActivity.this, getString(R.string.password_cannot_contain_spaces), Toast.LENGTH_LONG).show();
            } else if (PwdCheckUtil.isLetterDigit(newPwd) == false) {
                Toast.makeText(RevisePasswordActivity.this, getString(R.string.password_must_contain_numbers_and_letters), Toast.LENGTH_LONG).show();
            } else {
                return true;
            }
        }
        return false;
    }

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        /**
         * Takes the total length and the tick interval in milliseconds; the handler passes
         * countdownSeconds * 1000 and 1000.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getCodeView.setEnabled(true);
            getCodeView.setText(getString(R.string.get_verification_code));
        }

        /**
         * Shows whole seconds left by integer division, so 42500 ms remaining displays "(42s)".
         * The button is disabled again on every tick.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            getCodeView.setText("(" + millisUntilFinished / 1000 + "s)");
            getCodeView.setEnabled(false);
        }
    }

    /**
     * Submits the password change off the main thread and reports the outcome on the main thread,
     * where it dismisses the loading dialog.
     */
    class RevisePwTask extends AsyncTask<Void, Integer, String> {
        private String token;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The token is built on the main thread from the login value, the member ID and the
            // current time in milliseconds, joined with colons.
            token = LoginUtil.getLN(RevisePasswordActivity.this) + ":" + LoginUtil.getMemberID(RevisePasswordActivity.this) + ":" + System.currentTimeMillis();
        }

        @Override
        protected String doInBackground(Void... params) {
            HashMap param = new HashMap<>();
            param.put("telNum", LoginUtil.getLN(RevisePasswordActivity.this));
            param.put("newPwd", EyouthTools.encode(newPassword));
            param.put("userId", LoginUtil.getMemberID(ctx));
            param.put("token", RSAUtil.getKeyValue(RevisePasswordActivity.this, token));
            param.put("code", codeEdit.getText().toString());
            // Posts the parameters through HttpUtil.requestAES under request type "6040"; the raw
            // response string goes to onPostExecute.
            String serverResponse = HttpUtil.getInstance().requestAES(param, "6040");
            return serverResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // The rest of this method touches views and the cache, so it is skipped when
            // detect(...) returns false.
            if (!detect(RevisePasswordActivity.this)) {
                return;
            }
            if (result != null && !"".equals(result)) {
                try {
                    JSONObject json = new JSONObject(result);
                    // getString throws JSONException when response_code is absent, so a reply
                    // without it lands in the server-error branch, not in change failed.
                    String response_code = json.getString("response_code");
                    if ("0000".equals(response_code)) {
                        // On success the cached "passWord" entry is dropped and the no-password
                        // flag is set to "false", so the next visit shows the normal
                        // change-password title.
                        cache.remove("passWord");
                        cache.put(LoginUtil.getLN(RevisePasswordActivity.this) + "_PwdIsNull", "false");
                        newPasswordEdit.setText("");
                        confirmPasswordEdit.setText("");
                        Toast.makeText(RevisePasswordActivity.this, getString(R.string.password_change_success), Toast.LENGTH_SHORT).show();
                        RevisePasswordActivity.this.finish();
                    } else {
                        Toast.makeText(RevisePasswordActivity.this, getString(R.string.change_password_failed), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(RevisePasswordActivity.this, getString(R.string.server_response_error), Toast.LENGTH_SHORT).show();
                }
            } else {
                // A null or empty response, such as when no reply came back, gets its own failure
                // message, separate from a rejected change or an unparseable reply.
                Toast.makeText(RevisePasswordActivity.this, getString(R.string.password_change_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Receives GetCodeTask results; msg.obj must be a String or null, or the cast throws.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Object response = msg.obj;
            String responseResult = (String) response;
            switch (msg.what) {
                // A result of "0" means the code was sent: start a countdownSeconds countdown with
                // one-second ticks. For example, 60 gives 60000 ms.
                case 1:
                    if ("0".equals(responseResult)) {
                        timeCount =new TimeCount(countdownSeconds* 1000L, 1000L);
                        timeCount.start();
                    }
                    break;
                // The server's message text arrives in msg.obj and is shown as is, then the button
                // is re-enabled so the user can retry.
                case 2:
                    String responseCode = (String) response;
                    buiderShow(responseCode);
                    getCodeView.setEnabled(true);
                    break;
                // Any other result code shows a generic failure and re-enables the button.
                default:
                    buiderShow(getString(R.string.get_verification_code_failed));
                    getCodeView.setEnabled(true);
                    break;
            }
        }
    };
}
