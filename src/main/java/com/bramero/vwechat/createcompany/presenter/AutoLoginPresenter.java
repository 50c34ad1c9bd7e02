/*
 * Runs an automatic login in two steps: a version check goes first, and only its success sends the
 * stored phone number, password and login type to the login model. A successful login that carries
 * a non-empty newFileUrl has its URLs, keys and flags cached and its company list parsed, then a
 * LoginConfig goes to LoginConfigPresenter, which opens the home screen. Failure codes either send
 * the number to JudgeIsLoginOrRegister or show a message and, when a LoginActivity was supplied,
 * ask it for a new verification code. setPhoneNum, setPassword and, for type 3, setToken must be
 * called before login.
 */
package com.bramero.vwechat.createcompany.presenter;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.addressbook.model.UpdateBackgroundModel;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.createcompany.model.ICheckVersionModel;
import com.bramero.vwechat.createcompany.model.ILoginModel;
import com.bramero.vwechat.createcompany.model.impl.CheckVersionModel;
import com.bramero.vwechat.createcompany.model.impl.LoginModel;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LoginConfig;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.view.OnShowValidateDlg;
import com.bramero.vwechat.network.view.RequestView;
import com.bramero.vwechat.ui.password.JudgeIsLoginOrRegister;
import com.rennodor.utils.StringUtils;

public class AutoLoginPresenter implements IAutoLoginPresenter {

    private final Context context;
    private final ACache cache;
    private final ILoginModel loginModel;
    private final ICheckVersionModel checkVersionModel;
    private final ILoginConfigPresenter loginConfigPresenter;

    private final RequestView requestView;
    private final OnShowValidateDlg validateDlg;

    private String phoneNum;
    private String password;

    private LoginActivity loginActivity;

    private int loginType; // 调用登录时的请求类型
    private String token;  // 仅在 loginType == 3 时使用

    /**
     * Handles the login result; every failure path, the catch included, ends with
     * requestView.showLoading(), the counterpart of the hideLoading() call in login.
     */
    private final IRequestListener loginListener = new IRequestListener() {
        @Override
        public void onFailed(Object result) {
            HttpResponse httpResponse = (HttpResponse) result;
            try {
                String responseCode = httpResponse.getResponseCode();
                // For -1024 the body's sessionId and optional regionInfo are stored before
                // JudgeIsLoginOrRegister opens for this phone number with isRegist false; this is
                // the only failure that does not request a new verification code.
                if ("-1024".equals(responseCode)) {
                    JSONObject jsonObject = JSON.parseObject(httpResponse.getResponseBody());
                    JSONArray regionInfo = jsonObject.getJSONArray("regionInfo");
                    VWeChatApplication.getInstance().setSessionId(jsonObject.getString("sessionId"));
                    // When regionInfo is absent, the previously cached cities value is left as it
                    // was.
                    if (regionInfo != null) {
                        cache.put("cities", regionInfo.toString());
                    }
                    Intent intent = new Intent(context, JudgeIsLoginOrRegister.class);
                    intent.putExtra("telNum", phoneNum);
                    intent.putExtra("isRegist", false);
                    context.startActivity(intent);
                } else if ("-1099".equals(responseCode)
                        || "-1098".equals(responseCode)
                        || "-1020".equals(responseCode)
                        || "-1028".equals(responseCode)
                        || "-1025".equals(responseCode)) {

                    // For these five codes an empty body gives the generic failure toast;
                    // otherwise -1020 and -1028 show fixed messages and the other three show the
                    // server's tipInfo.
                    if (StringUtils.isNotEmpty(httpResponse.getResponseBody())) {
                        if ("-1020".equals(responseCode)) {
                            requestView.showToast2("验证码已失效");
                        } else if ("-1028".equals(responseCode)) {
                            requestView.showToast2("账号或密码错误，请重新输入");
                        } else {
                            // If the body fails to parse, the outer catch shows the generic
                            // failure toast instead.
                            JSONObject jo = JSON.parseObject(httpResponse.getResponseBody());
                            if (jo != null) {
                                requestView.showToast2(jo.getString("tipInfo"));
                            } else {
                                requestView.showToast2("登录失败");
                            }
                        }
                        if (loginActivity != null) {
                            loginActivity.requestVerificationCode();
                        }
                    } else {
                        requestView.showToast2("登录失败");
                        if (loginActivity != null) {
                            loginActivity.requestVerificationCode();
                        }
                    }
                } else if ("-1104".equals(responseCode)) {
                    requestView.showToast2("图形验证码已失效");
                    if (loginActivity != null) {
                        loginActivity.requestVerificationCode();
                    }
                } else if ("-1103".equals(responseCode)) {
                    requestView.showToast2("图形验证码错误");
                    if (loginActivity != null) {
                        loginActivity.requestVerificationCode();
                    }
                } else if ("-2708".equals(responseCode)) {
                    requestView.showToast2("验证码已失效");
                    if (loginActivity != null) {
                        loginActivity.requestVerificationCode();
                    }
                } else if ("-1016".equals(responseCode)) {
                    requestView.showToast2("验证码错误");
                    if (loginActivity != null) {
                        loginActivity.requestVerificationCode();
                    }
                } else if ("-1100".equals(responseCode)) {
                    // -1100 shows no toast; the validation dialog appears only when one was passed
                    // to the constructor.
                    if (validateDlg != null) {
                        validateDlg.showValidateDialog();
                    }
                    if (loginActivity != null) {
                        loginActivity.requestVerificationCode();
                    }
                } else {
                    requestView.showToast2("登录失败");
                    if (loginActivity != null) {
                        loginActivity.requestVerificationCode();
                    }
                }
            } catch (Exception e) {
                // A null result or a body that cannot be parsed ends up here through the exception
                // it causes.
                requestView.showToast2("登录失败");
                if (loginActivity != null) {
                    loginActivity.requestVerificationCode();
                }
            }
            requestView.showLoading();
        }

        @Override
        public void onSuccess(Object json) {
            // The success payload is cast to JSONObject; a null payload or a missing newFileUrl
            // saves nothing and only calls showLoading().
            JSONObject jsonObject = (JSONObject) json;
            String newFileUrl = null;
            if (jsonObject != null) {
                newFileUrl = jsonObject.getString("newFileUrl");
            }
            if (StringUtils.isEmpty(newFileUrl)) {
                requestView.showLoading();
            } else {
                try {
                    // An exception while saving ends the login without a message: the stack trace
                    // is printed and showLoading() runs.
                    saveLoginData(jsonObject, newFileUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    requestView.showLoading();
                }
            }
        }
    };
    /**
     * Gates the login on the version check: success starts the real login, while failure code 1
     * shows the update dialog, 2 a network message and 3 a redownload message; any other code only
     * calls showLoading().
     */
    private final IRequestListener checkVersionListener = new IRequestListener() {
        @Override
        public void onFailed(Object result) {
            HttpResponse response = (HttpResponse) result;
            if ("1".equals(response.getResponseCode())) {
                requestView.showLoading();
                checkVersionModel.showUpdateDialog(false, phoneNum);
            } else if ("2".equals(response.getResponseCode())) {
                requestView.showToast2("访问网络异常");
            } else if ("3".equals(response.getResponseCode())) {
                requestView.showToast2(context.getString(R.string.please_redownload_experience_version));
            }
            requestView.showLoading();
        }

        @Override
        public void onSuccess(Object result) {
            // The captcha code is set on each attempt, so a token set for an earlier type-3 login
            // is not reused with another type.
            if (loginType == 3) {
                ((LoginModel) loginModel).setCaptchaCode(token);
            } else {
                ((LoginModel) loginModel).setCaptchaCode(null);
            }
            loginModel.login(phoneNum, password, loginType);
        }
    };

    /**
     * Without a LoginActivity, login failures only show messages and no verification-code refresh
     * is requested.
     */
    public AutoLoginPresenter(RequestView requestView, OnShowValidateDlg validateDlg, Context context) {
        this.requestView = requestView;
        this.validateDlg = validateDlg;
        this.loginModel = new LoginModel(context, loginListener);
        this.checkVersionModel = new CheckVersionModel(context, checkVersionListener);
        this.loginConfigPresenter = new LoginConfigPresenter(requestView, context);
        this.cache = ACache.get(context);
        this.context = context;
    }

    /**
     * An empty or null phone number stops here with a toast and sends no request; otherwise the
     * version check starts and its success callback performs the login with the loginType stored
     * below.
     */
    public void login(int loginType) {
        if (StringUtils.isEmpty(phoneNum)) {
            requestView.showToast2("用户名不存在");
            return;
        }
        requestView.hideLoading();
        checkVersionModel.checkVersion(phoneNum);
        this.loginType = loginType;
    }

    /**
     * Caches the login response under fixed keys, with per-user keys built from the phone number;
     * for phone 13800000000 the key LoginActivity13800000000 becomes "true" and
     * 13800000000_PwdIsNull becomes "true" or "false". The cache writes stay in place even when a
     * missing companyList aborts the login further down.
     */
    public void saveLoginData(JSONObject jsonObject, String newFileUrl) {
        cache.put("LoginActivity" + phoneNum, "true");
        cache.put("newFileUrl", newFileUrl);
        cache.put("VFCURL", jsonObject.getString("VFCurl"));
        cache.put("SSOURL", jsonObject.getString("SSOURL"));
        cache.put("shareUrl", jsonObject.getString("shareUrl"));
        cache.put("aesKey", jsonObject.getString("aesKey"));
        // getBooleanValue gives false when PwdIsNull is absent, and the + "" turns the result into
        // the stored string.
        cache.put(phoneNum + "_PwdIsNull", jsonObject.getBooleanValue("PwdIsNull") + "");
        try {
            // An exception while reading or applying addressThreshold is ignored so the rest of
            // the save still runs.
            UpdateBackgroundModel.getInstance().setSilentLimit(jsonObject.getIntValue("addressThreshold"));
        } catch (Exception e) {
        }
        LoginConfig loginConfig = new LoginConfig();
        loginConfig.setInputUser(phoneNum);
        loginConfig.setInputPwd(password);
        VWeChatApplication.getInstance().avatarMap.clear();
        // 解析企业信息
        JSONArray companyList = jsonObject.getJSONArray("companyList");
        // A missing or empty company list ends the login with a failure toast;
        // LoginConfigPresenter is never reached.
        if (companyList == null || companyList.isEmpty()) {
            requestView.showToast2("登录失败");
            requestView.showLoading();
            return;
        }
        LoginUtil.parseEnterpriseInfo(companyList);

        loginConfig.setNumberLimit(jsonObject.getString("numberLimit"));
        // Control passes on only after the companies are parsed; LoginConfigPresenter then saves
        // the session and opens the home screen.
        loginConfigPresenter.onConfigLoaded(loginConfig);
    }

    /**
     * Read only when login is called with type 3.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    /**
     * Same wiring as the other constructor, plus the LoginActivity whose requestVerificationCode()
     * is called after every login failure except -1024.
     */
    public AutoLoginPresenter(RequestView requestView, OnShowValidateDlg validateDlg, Context context, LoginActivity loginActivity) {
        this.requestView = requestView;
        this.validateDlg = validateDlg;
        this.loginModel = new LoginModel(context, loginListener);
        this.checkVersionModel = new CheckVersionModel(context, checkVersionListener);
        this.loginConfigPresenter = new LoginConfigPresenter(requestView, context);
        this.cache = ACache.get(context);
        this.context = context;
        this.loginActivity = loginActivity;
    }
}
