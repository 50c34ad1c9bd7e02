/*
 * Drives the mail sign-in screen. login checks the typed account and password, then a background
 * thread asks the server for the domain's mail settings, falls back to built-in defaults when
 * those are unusable, and tests a receive connection with them. The test result picks the outcome:
 * on success the settings and credentials are stored and the main mail screen replaces this one;
 * on the two failure codes a dialog is shown that leads to the screen for binding another mailbox.
 * Results from the thread reach the UI through runOnUiThread on the context. The nested listener
 * adapters turn receive and send session events into a plain success or failure call.
 */
package com.bramero.vwechat.mail.newmail.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.mail.MailBoundOtherActivity;
import com.bramero.vwechat.mail.MailPointsUtils;
import com.bramero.vwechat.mail.bean.MailConfig;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.model.MailDefaultConfigModel;
import com.bramero.vwechat.mail.newmail.presenter.IMailLoginPresenter;
import com.bramero.vwechat.mail.newmail.view.IMailLoginView;
import com.bramero.vwechat.mail.newmail.view.impl.MailMainActivity;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.utils.StringUtils;

import java.util.HashMap;

import jodd.mail.ReceiveMailSession;
import jodd.mail.ReceivedEmail;
import jodd.mail.SendMailSession;

/**
 * 邮件登陆 Presenter 实现
 */

public class MailLoginPresenter implements IMailLoginPresenter {
    /**
     * Must be an Activity: the dialogs and the lookup thread cast it to post work on the UI
     * thread, start screens and finish this one, and any other Context throws ClassCastException
     * there.
     */
    private Context context;
    private IMailLoginView view;
    private static String emailRegex = "^([a-z0-9A-Z]+[-|_|\\\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\\\.)+[a-zA-Z]{2,}$";

    public MailLoginPresenter(Context context, IMailLoginView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void login() {
        String passWord = view.getPassword();
        String userNamecaseStr = view.getAccount();
        // An empty account or password stops here with a toast; a null from the view would throw
        // NullPointerException instead.
        if (userNamecaseStr.length() != 0 && passWord.length() != 0) {
            // The lookup starts only for an account that does not match emailRegex yet contains
            // "@"; a match, or text with no "@", gets the same toast instead.
            if (!userNamecaseStr.matches(emailRegex)) {
                if (userNamecaseStr.contains("@")) {
                    // The loading dialog is shown before the thread starts; the failure branches
                    // of the thread dismiss it on the UI thread.
                    view.showLoadingDialog();
                    new GetMailSettingInfo(userNamecaseStr, passWord).start();
                } else {
                    Toast.makeText(context, "请输入正确的邮箱地址", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "请输入正确的邮箱地址", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, "请填写正确的邮箱账号及密码", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void openHelp() {
        Intent intent = new Intent();
        intent.setClass(context, ServiceBrowserActivity.class);
        intent.putExtra("app_name", "帮助");
        // Opens the mail help page in ServiceBrowserActivity with its title set to the help label.
        intent.putExtra("url", URLConnect.createHtmlUrl("/h5/html/mailhelp/index.html"));
        intent.putExtra("hideRight", true);
        intent.putExtra("isUpload", true);
        context.startActivity(intent);
    }

    /**
     * Called from the lookup thread, whose switch reads the result: 0 means success, 1 leads to
     * the wrong-password dialog, 2 to the connection-failure dialog. Integer.parseInt throws
     * NumberFormatException for a non-numeric receive port.
     */
    @Override
    public int checkConnection(MailConfig mailConfig, String account, String password) {
        ReceiveMailSession mailSession;
        // A receive SSL flag of 1 picks an SSL session; any other value picks a plain one.
        if (mailConfig.getReceivessl() == 1) {
            mailSession = ReceiveMailSession.createSSL(mailConfig.getReceiveadderss(), Integer.parseInt(mailConfig.getReceiveport()), account,
                    password);
        } else {
            mailSession = ReceiveMailSession.create(mailConfig.getReceiveadderss(), Integer.parseInt(mailConfig.getReceiveport()), account,
                    password);
        }
        return mailSession.testConnection();
    }

    /**
     * Callable from the lookup thread because the work is posted to the UI thread; the loading
     * dialog is dismissed first, and no dialog is built once the Activity is finishing.
     */
    @Override
    public void showConnectFailedDialog() {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.dismissLoadingDialog();
                if (!((Activity)context).isFinishing()) {
                    MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context);
                    builder.setTitle("温馨提示");
                    builder.setMessage("连接邮箱服务器失败。");
                    builder.setCancelable(false).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Unlike the wrong-password dialog, confirming here leaves the login
                            // screen open beneath the bind screen.
                            context.startActivity(new Intent(context, MailBoundOtherActivity.class));
                        }
                    });
                    builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Back closes the dialog without navigating anywhere, and returning
                            // true consumes the key so the Activity does not also handle it.
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                dialog.dismiss();
                                return true;
                            }
                            return false;
                        }
                    });
                    builder.create().show();
                }
            }
        });
    }

    @Override
    public void showWrongPasswordDialog() {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.dismissLoadingDialog();
                if (!((Activity)context).isFinishing()) {
                    MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context);
                    builder.setTitle("温馨提示");
                    builder.setMessage("连接邮箱服务器失败,请检查账号密码是否正确。");
                    builder.setCancelable(false).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Opens the bind screen and then finishes the login screen, so back
                            // from there does not return here.
                            context.startActivity(new Intent(context, MailBoundOtherActivity.class));
                            ((Activity)context).finish();
                        }
                    });
                    builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                dialog.dismiss();
                                return true;
                            }
                            return false;
                        }
                    });
                    builder.create().show();
                }
            }
        });
    }

    /**
     * Result hook for the listener adapters below: each forwards completion to onSuccess and an
     * error to onFailure.
     */
    interface Callback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Adapts a receive listener to Callback. Only completion and error are forwarded; per-message
     * events are ignored. callback must be set before the session delivers events, or they fail
     * with NullPointerException.
     */
    static class ReceiveCallback implements ReceiveMailSession.MailRecvListener {
        MailLoginPresenter.Callback callback;

        @Override
        public void onNoMail() {
        }

        @Override
        public void onHeaderReceived(ReceivedEmail email) {
        }

        @Override
        public void onPartReceived(ReceivedEmail email) {
        }

        @Override
        public void onComplete() {
            callback.onSuccess();
        }

        @Override
        public void onError(Throwable e) {
            callback.onFailure();
        }
    }

    /**
     * Send-side counterpart of ReceiveCallback: completion, whose string argument is dropped, goes
     * to onSuccess and errors go to onFailure; callback must be set before the session reports, or
     * a NullPointerException follows.
     */
    static class SendCallback implements SendMailSession.MailSendListener {
        MailLoginPresenter.Callback callback;

        @Override
        public void onComplete(String s) {
            callback.onSuccess();
        }

        @Override
        public void onError(Throwable e) {
            callback.onFailure();
        }
    }

    /**
     * Background worker started by login: the server lookup and the connection test run off the UI
     * thread, and every screen change it makes is posted back with runOnUiThread.
     */
    private class GetMailSettingInfo extends Thread {
        private String email;
        private String password;

        private GetMailSettingInfo(String email, String password) {
            this.email = email;
            this.password = password;
        }

        @Override
        public void run() {
            loadMailSettings();
        }

        protected void loadMailSettings() {
            HashMap<String, String> parameters = new HashMap<String, String>();
            String domain = email.split("@", -1)[1];
            parameters.put("domain", domain);
            parameters.put("corpid", LoginUtil.getCorpID());
            // Asks the server for the mail settings of the account's domain. A toast follows
            // when the response is null or its code is not "0000".
            String result = HttpUtil.getInstance().requestAES(parameters, "2102");
            HttpResponse response = JSON.parseObject(result, HttpResponse.class);
            if (response != null && "0000".equals(response.getResponseCode())) {
                String mailSetting = response.getResponseBody();
                // stripQuotes turns a quoted, backslash-escaped body into plain JSON before it is
                // parsed as MailConfig.
                mailSetting = stripQuotes(mailSetting);
                MailConfig mailConfig = null;
                try {
                    mailConfig = JSON.parseObject(mailSetting, MailConfig.class);
                } catch (Exception e) {
                    // A parse failure is only logged; mailConfig stays null and the finally block
                    // below falls back to the defaults.
                    LogFileUtil.getInstance().logException(e);
                } finally {
                    // Fall back to the built-in settings for the domain when the server gave no usable ones
                    if (mailConfig == null || StringUtils.isEmpty(mailConfig.getReceiveport()) || StringUtils.isEmpty(mailConfig.getSmtpport())) {
                        mailConfig = MailDefaultConfigModel.getInstance().getMailConfig(email);
                    }
                    // Copied into a final local so the UI-thread Runnable below can read it.
                    final MailConfig connectConfig = mailConfig;
                    int connectType = checkConnection(connectConfig, email, password);
                    // Codes other than 0, 1 and 2 match no case, so nothing further happens for
                    // them.
                    switch (connectType) {
                        case 0:
                            ((Activity)context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Settings and credentials are written only after the test
                                    // returned 0, so a failed attempt leaves earlier saved values
                                    // untouched.
                                    MailConfigModel.saveMailConfig(connectConfig);
                                    MailConfigModel.saveUserName(email);
                                    MailConfigModel.savePassword(password);
                                    if (!MailConfigModel.getFirstBoundMail().equals("true")) {
                                        MailPointsUtils mailPointsUtils = new MailPointsUtils();
                                        mailPointsUtils.fetchPointsInfo("01");
                                    }
                                    MailConfigModel.markLoggedIn();
                                    MailDefaultConfigModel.getInstance().addMailHistory(email);
                                    // The main screen opens and the login Activity finishes, so
                                    // back from the main screen does not return to login.
                                    context.startActivity(new Intent(context, MailMainActivity.class));
                                    ((Activity)context).finish();
                                }
                            });
                            break;
                        case 1:
                            showWrongPasswordDialog();
                            break;
                        case 2:
                            showConnectFailedDialog();
                            break;
                    }
                }
            } else {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.dismissLoadingDialog();
                        Toast.makeText(context, "获取邮箱配置失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

        }

        // Removes escape backslashes and one pair of surrounding quotes
        private String stripQuotes(String mailSetting) {
            // Every backslash is removed, not only those before quotes, so a backslash that
            // belonged to a value is lost too. For example "{\"receiveport\":\"993\"}" in
            // surrounding quotes becomes {"receiveport":"993"}.
            mailSetting = mailSetting.replace("\\", "");
            // Each end is checked on its own, so a string quoted at one end only loses just that
            // quote.
            if (mailSetting.startsWith("\"")) {
                mailSetting = mailSetting.substring(1);
            }
            if (mailSetting.endsWith("\"")) {
                mailSetting = mailSetting.substring(0, mailSetting.length() - 1);
            }
            return mailSetting;
        }
    }
}
