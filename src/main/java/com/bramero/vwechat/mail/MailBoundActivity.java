/*
 * Binds a mail account. When a login is already marked it goes straight to the mailbox; otherwise
 * it prefills the address and password and loads known server settings in the background to offer
 * domain suggestions. Submitting passes the address and password to a worker thread. That thread
 * tries a default config for the address, then one fetched from the server by domain, saving and
 * testing each before marking the login. The worker's string result, handled back on the UI
 * thread, opens the mailbox or MailBoundOtherActivity, or shows an error toast.
 */
package com.bramero.vwechat.mail;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.mail.bean.MailConfig;
import com.bramero.vwechat.mail.db.DatabaseContactService;
import com.bramero.vwechat.mail.db.DatabaseService;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.model.MailDefaultConfigModel;
import com.bramero.vwechat.mail.service.MailReceiverService;
import com.bramero.vwechat.mail.view.CustomEditText;
import com.bramero.vwechat.managecompany.utils.AbstractHelpHandler;
import com.bramero.vwechat.managecompany.utils.HelpHandler;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.migushanpao.utils.StringUtil;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.im.announcement.util.AESUtil;
import com.bramero.vwechat.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.mail.AuthenticationFailedException;

/**
 * 绑定邮箱
 */
public class MailBoundActivity extends BaseActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_boundmail_activity);

        // Stored first because setMialHost and the background tasks started from initData use mCtx
        // for the AES key and new intents.
        mCtx = this;

        // initView must run before initData, which writes into the views it looks up.
        initView();
        initData();
        initHelp();

    }

    private void initHelp() {
        // The three help pages are linked in order with setNextHandler, and showHelp is called on
        // the first one only.
        AbstractHelpHandler helpHandler1 = new HelpHandler("TYPE_EMAIL_STEP_1", R.layout.mail_page_1, this);
        AbstractHelpHandler helpHandler2 = new HelpHandler("TYPE_EMAIL_STEP_2", R.layout.mail_page_2, this);
        AbstractHelpHandler helpHandler3 = new HelpHandler("TYPE_EMAIL_STEP_4", R.layout.mail_page_3, this);
        helpHandler1.setNextHandler(helpHandler2);
        helpHandler2.setNextHandler(helpHandler3);
        helpHandler1.showHelp();
    }


    private void initData() {
        /**
         * 初始化
         */
        DatabaseContactService.getInstance(this);
        /**
         * 接受邮件
         */
        MailReceiverService.getInstance();
        DatabaseService.getInstance();


        // 如果已经登录，无需再登录
        if (MailConfigModel.isLoggedIn()) {
            startActivity(new Intent(this, MailActivity.class));
            finish();
        } else {
            if (!getIntent().getBooleanExtra("mail_139", false)) {
                // The saved user name wins; the member's profile email is used only when no name
                // was saved.
                mailname = MailConfigModel.getUserName();
                if (StringUtil.isEmpty(mailname)) {
                    WeixinService service = new WeixinService();
                    WeixinInfo weixinInfo = service.getMemberInfo(LoginUtil.getMemberID(), null);
                    if (weixinInfo != null) {
                        mailname = weixinInfo.getEmail();
                    }
                }
                mail_user_name.setText(mailname);
                et_pw.setText(MailConfigModel.getPassword());
                // GetMailInfo calls setMialHost again in onPostExecute, so suggestions come first
                // from the saved host list and are refreshed once the server's list is stored.
                new GetMailInfo().execute();
                setMialHost();
            }

        }
    }

    /**
     * Loads the saved mail domains into the address field's suggestions and moves the cursor to
     * the end of the text.
     */
    private void setMialHost() {
        String[] hosts = MailDefaultConfigModel.getInstance().getHostList().toArray(new String[0]);
        mail_user_name.setAdapterString(hosts);
        mail_user_name.init(mCtx);
        mail_user_name.setText(mail_user_name.getText());
        mail_user_name.setSelection(mail_user_name.length());
        if(mail_user_name.getText().toString().matches("^[a-zA-Z0-9_]+@[a-zA-Z0-9]+((\\.[a-zA-Z0-9_-]{2,}){1,2})$")){
            mail_user_name.performCompletion();
        }
    }

    private void initView() {
        login_submit = (Button) findViewById(R.id.login_submit);
        title = (TextView) findViewById(R.id.a_topbar_title_text);
        right_btn = (LinearLayout) findViewById(R.id.a_topbar_right_btn);
        left_btn = (LinearLayout) findViewById(R.id.a_topbar_left_btn);
        left_view = (ImageView) findViewById(R.id.mail_title_img);
        mail_user_name = (CustomEditText) findViewById(R.id.mail_user_name);
        cb_pw = (CheckBox) findViewById(R.id.cb_password);
        et_pw = (EditText) findViewById(R.id.user_pwd);
        cb_pw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // 显示密码
                    et_pw.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    // 隐藏密码
                    et_pw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Keeps typing continuing after the existing characters, whichever mode was just
                // chosen.
                et_pw.setSelection(et_pw.getText().length());
            }
        });
        left_view.setImageResource(R.drawable.mail_back);
        left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        right_btn.setVisibility(View.INVISIBLE);
        title.setText("添加邮箱账号");
        login_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMail();
            }
        });
        // Opened for a 139 account, the address field starts with only the domain part.
        if (getIntent().getBooleanExtra("mail_139", false)) {
            mail_user_name.setText("@139.com");
        }
    }

    /**
     * Reads both fields and rejects empty ones. It starts the login thread only for an address
     * containing "@", which connect later splits on to get the domain.
     */
    private void checkMail() {
        mailname = mail_user_name.getText().toString();
        mailpassword = et_pw.getText().toString();
        if (mailname.length() == 0 || mailpassword.length() == 0) {
            Toast.makeText(MailBoundActivity.this, "请填写正确的邮箱账号及密码", Toast.LENGTH_SHORT).show();
        } else {
            if (mailname.matches("^([a-z0-9A-Z]+[-|_|\\\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\\\.)+[a-zA-Z]{2,}$")) {
                Toast.makeText(MailBoundActivity.this, "请输入正确的邮箱地址", Toast.LENGTH_SHORT).show();
            } else {
                if (mailname.contains("@")) {
                    // 开始登录邮箱
                    new GetMailSettingInfo().start();
                } else {
                    Toast.makeText(MailBoundActivity.this, "请输入正确的邮箱地址", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 验证邮箱
     *
     * @param config
     * @return
     * @throws AuthenticationFailedException
     */
    private boolean validateConfig(MailConfig config) throws AuthenticationFailedException {
        // checkMailConnection takes no config, so the config is saved first. markLoggedIn runs
        // only when that check returns true, and an AuthenticationFailedException from these calls
        // goes up to connect. A null config returns false without saving anything.
        if (config != null) {
            // 验证密码
            MailConfigModel.saveMailConfig(config);
            if (MailConfigModel.checkMailConnection()) {
                MailConfigModel.markLoggedIn();
                return true;
            }
        }
        return false;
    }

    /**
     * 获取邮箱信息
     */
    class GetMailSettingInfo extends Thread {

        /**
         * Runs on the calling UI thread, so the loading dialog is up before the worker thread
         * begins.
         */
        @Override
        public synchronized void start() {

            showLoadingDialog();
            super.start();
        }

        @Override
        public void run() {
            // connect returns null on success, which opens MailActivity. An empty string brings a
            // connection-failure toast and opens MailBoundOtherActivity; any other text is shown
            // as a toast.
            final String result = connect();
            // The dialog, toasts and navigation go through runOnUiThread because run executes on
            // the worker thread; isFinishing keeps a closing activity from starting a new screen.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    if (result != null) {
                        if (StringUtil.isEmpty(result) && !isFinishing()) {
                            showToast("邮件服务器连接失败！");
                            startActivity(new Intent(mCtx, MailBoundOtherActivity.class));
                            finish();
                        } else {
                            showToast(result);
                        }
                    } else {
                        if (!isFinishing()) {
                            startActivity(new Intent(mCtx, MailActivity.class));
                            finish();
                        }
                    }
                }
            });
        }


        /**
         * Saves the credentials, then tries the default config for the address and, if that does
         * not validate, one fetched by domain with request "2102". It returns null when a config
         * validates. It keeps the wrong-account text when authentication fails at any stage; a
         * failure on the default config also skips the server lookup. Any other failure gives an
         * empty string.
         */
        protected String connect() {
            MailConfigModel.saveUserName(mailname);
            MailConfigModel.savePassword(mailpassword);
            String es = "账号或密码错误!";
            try {
                if (validateConfig(MailDefaultConfigModel.getInstance().getMailConfig(mailname))) {
                    es = null;
                } else {
                    // 用在不知道服务器地址的时候进行获取
                    HashMap<String, String> param = new HashMap<String, String>();
                    param.put("domain", mailname.split("@")[1]);
                    param.put("corpid", LoginUtil.getCorpID());
                    String requestAES = HttpUtil.getInstance().requestAES(param, "2102");
                    HttpResponse parseObject = JSON.parseObject(requestAES, HttpResponse.class);
                    MailConfig config = null;
                    if (parseObject != null) {
                        // Only a "0000" response body is decrypted; any other code leaves config
                        // null, so validateConfig fails and the result is an empty string.
                        if ("0000".equals(parseObject.getResponseCode())) {
                            String key = AESUtil.getAesKey(mCtx, LoginUtil.getLN(mCtx));
                            String result = AESUtil.decode(key, parseObject.getResponseBody());
                            try {
                                config = JSON.parseObject(result, MailConfig.class);
                            } catch (Exception e) {
                                // A body that does not parse is logged and leaves config null.
                                LogFileUtil.getInstance().writeException(e);
                            }
                        }
                    }
                    if (validateConfig(config)) {
                        es = null;
                    } else {
                        es = "";
                    }
                }
            } catch (AuthenticationFailedException e) {
                // 保留账号或密码错误的提示
            } catch (Exception e) {
                es = "";
            }

            return es;
        }


    }

    /**
     * 获取邮箱配置信息
     */
    class GetMailInfo extends AsyncTask<Void, Integer, String> {

        /**
         * Requests the company's mail settings for this member with "2101". On a "0000" response
         * it decrypts the body into an object whose keys "0", "1" and "2" each hold a MailConfig
         * array. Every config is saved and its domain collected into the saved host list; the task
         * always returns null.
         */
        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("corpid", LoginUtil.getCorpID());
            param.put("userId", LoginUtil.getMemberID());
            String requestAES = HttpUtil.getInstance().requestAESHex(param, "2101");
            HttpResponse parseObject = JSON.parseObject(requestAES, HttpResponse.class);
            if (parseObject != null) {
                if ("0000".equals(parseObject.getResponseCode())) {
                    String key = AESUtil.getAesKey(mCtx, LoginUtil.getLN(mCtx));
                    String result = AESUtil.decode(key, parseObject.getResponseBody());
                    JSONObject config = JSONObject.parseObject(result);
                    List<MailConfig> mailConfigs = null;
                    try {
                        // The list from key "0" is the one later keys append to. Each step has its
                        // own try, so if "0" yields nothing the appends also throw and are logged,
                        // and nothing is saved.
                        mailConfigs = JSON.parseArray(config.getString("0"), MailConfig.class);
                    } catch (Exception e) {
                        LogFileUtil.getInstance().writeException(e);
                    }
                    try {
                        mailConfigs.addAll(JSON.parseArray(config.getString("1"), MailConfig.class));
                    } catch (Exception e) {
                        LogFileUtil.getInstance().writeException(e);
                    }
                    try {
                        mailConfigs.addAll(JSON.parseArray(config.getString("2"), MailConfig.class));
                    } catch (Exception e) {
                        LogFileUtil.getInstance().writeException(e);
                    }
                    if (mailConfigs != null) {
                        List<String> hosts = new ArrayList<String>();
                        for (MailConfig mailConfig : mailConfigs) {
                            MailDefaultConfigModel.getInstance().saveConfig(mailConfig);
                            hosts.add(mailConfig.getMaildomain());
                        }
                        MailDefaultConfigModel.getInstance().saveHostList(hosts);
                    }
                }
            }

            return null;
        }

        /**
         * Runs on the UI thread after the fetch, refreshing the address suggestions whatever the
         * fetch produced.
         */
        @Override
        protected void onPostExecute(String result) {
            setMialHost();
        }

    }

    private Context mCtx;
    private TextView title;
    private Button login_submit;
    private LinearLayout right_btn;
    private ImageView left_view;
    private LinearLayout left_btn;
    private CheckBox cb_pw;
    private EditText et_pw;
    private CustomEditText mail_user_name;
    /**
     * mailname and mailpassword are written on the UI thread by initData and checkMail and read by
     * connect on the worker thread.
     */
    private String  mailname;
    private String mailpassword;
}
