/*
 * Keeps one account's mail server settings, user name and password in a SharedPreferences file,
 * and copies them into a shared Properties object that JavaMail sessions read. That object is the
 * JVM's own system properties, so every put is seen process-wide. The static block loads protocol,
 * timeout and SSL socket factory defaults into it once, and getMailProperties then overwrites the
 * host, port and SSL entries from the stored values on every call. markLoggedIn relies on
 * saveMailConfig and saveUserName having run first, because reportMailConfig reads the stored
 * values back. checkMailConnection clears the login flag before it probes the receive store and
 * the send transport.
 */
package com.bramero.vwechat.mail.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.mail.bean.EmailConfig;
import com.bramero.vwechat.mail.bean.MailConfig;
import com.bramero.vwechat.mail.emailnotify.model.EmailNotifyUtilModel;
import com.bramero.vwechat.migushanpao.service.RegularlyLoopService;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.task.RequestFactor;
import com.bramero.vwechat.ui.common.CommonReq;
import com.rennodor.utils.StringUtils;
import com.sun.mail.util.MailSSLSocketFactory;

import java.security.GeneralSecurityException;
import java.util.Properties;

import javax.mail.AuthenticationFailedException;

/**
 * 邮箱配置管理类
 */
public class MailConfigModel {

    /**
     * This is the object System.getProperties returns, not a copy, so values put here also appear
     * in the process-wide system properties.
     */
    private static Properties mailProperties = System.getProperties();
    /**
     * Set by savePassword and cleared by clearPreferences. getPassword prefers it over the stored
     * value when both are non-empty and they differ.
     */
    private static String cachedPassword;//内存缓存密码

    static {
        //发送邮件
        mailProperties.put("mail.transport.protocol", "smtp");
        //接收邮件
        mailProperties.put("mail.store.protocol", "imap");
        // 设置会话对象所需要的参数
        mailProperties.put("mail.imap.fetchsize", 1024 * 1000);
        mailProperties.put("mail.imap.partialfetch", true);
        mailProperties.put("mail.imap.connectiontimeout", 60000);
        mailProperties.put("mail.imap.timeout", 60000);
        // This default stays only until getMailProperties runs with receive SSL off, which removes
        // it.
        mailProperties.put("mail.imap.socketFactory.class", "javax.net.ssl.SSLSocketFactory");

        mailProperties.put("mail.smtp.auth", true);
        mailProperties.put("mail.smtp.connectiontimeout", 60000);
        mailProperties.put("mail.smtp.timeout", 60000);

        // If the MailSSLSocketFactory constructor throws, none of the four SSL entries below are
        // set and only a stack trace is printed.
        try {
            MailSSLSocketFactory sf = new MailSSLSocketFactory();
            mailProperties.put("mail.smtp.ssl.socketFactory", sf);
            mailProperties.put("mail.imap.ssl.socketFactory", sf);
            mailProperties.put("mail.smtp.ssl.enable", true);
            mailProperties.put("mail.imap.ssl.enable", true);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }

    }

    public static void clearPreferences() {
        // The memory copy is dropped together with the file, so getPassword cannot return a
        // password from before the clear.
        cachedPassword = null;
        getPreferences().edit().clear().apply();
    }

    /**
     * The SSL flags are stored as booleans under keys named after the socketFactory.class
     * properties and turned into 1 or 0 here. Missing strings come back as "", which
     * MailDefaultConfigModel.getMailConfig treats as "no stored settings".
     */
    public static MailConfig getMailConfig() {
        MailConfig settings = new MailConfig();
        SharedPreferences prefs = getPreferences();
        boolean receiverssl = prefs.getBoolean("mail.imap.socketFactory.class", false);
        settings.setReceivessl(receiverssl ? 1 : 0);
        String receiverport = prefs.getString("mail.imap.port", "");
        settings.setReceiveport(receiverport);
        String receiveraddress = prefs.getString("mail.imap.host", "");
        settings.setReceiveadderss(receiveraddress);
        boolean smtpssl = prefs.getBoolean("mail.smtp.socketFactory.class", false);
        settings.setSmtpssl(smtpssl ? 1 : 0);
        String smtpaddress = prefs.getString("mail.smtp.host", "");
        settings.setSmtpaddress(smtpaddress);
        String smtpport = prefs.getString("mail.smtp.port", "");
        settings.setSmtpport(smtpport);
        return settings;
    }

    /**
     * Each port is also copied into the matching socketFactory.port entry. Example: a stored IMAP
     * port "993" with receive SSL on gives mail.imap.port=993, mail.imap.socketFactory.port=993,
     * ssl.enable=true and the SSL socket factory class.
     */
    static Properties getMailProperties() {
        SharedPreferences prefs = getPreferences();
        mailProperties.put("mail.imap.host", prefs.getString("mail.imap.host", ""));
        mailProperties.put("mail.imap.port", prefs.getString("mail.imap.port", ""));
        mailProperties.put("mail.imap.socketFactory.port", prefs.getString("mail.imap.port", ""));
        //接收是否启用SSL
        boolean receiverssl = prefs.getBoolean("mail.imap.socketFactory.class", false);
        if (receiverssl) {
            mailProperties.put("mail.imap.ssl.enable", true);
            mailProperties.put("mail.imap.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
        } else {
            mailProperties.put("mail.imap.ssl.enable", false);
            // Removing the class entry, rather than only clearing ssl.enable, stops an earlier SSL
            // run from leaving an SSL factory in force for a plain connection.
            mailProperties.remove("mail.imap.socketFactory.class");
        }
        mailProperties.put("mail.smtp.host", prefs.getString("mail.smtp.host", ""));
        mailProperties.put("mail.smtp.port", prefs.getString("mail.smtp.port", ""));
        mailProperties.put("mail.smtp.socketFactory.port", prefs.getString("mail.smtp.port", ""));
        boolean smtpssl = prefs.getBoolean("mail.smtp.socketFactory.class", false);
        // For SMTP only ssl.enable is switched; this method never sets an SMTP
        // socketFactory.class.
        if (smtpssl) {
            mailProperties.put("mail.smtp.ssl.enable", true);
        } else {
            mailProperties.put("mail.smtp.ssl.enable", false);
        }
        return mailProperties;
    }

    public static String getFirstBoundMail() {
        // The value is a string; "false" is what a caller gets when nothing has been saved yet.
        return getPreferences().getString("first.bound_mail", "false");
    }

    public static String getPassword() {
        String  password= getPreferences().getString("mail.password", "");
        try {
            //原则：首次读取 写入到内存/手动写入 然后取内存为准
            if (StringUtils.isNotEmpty(cachedPassword) && !cachedPassword.equals(password)) {
                    LogFileUtil.getInstance().logWithTag("SharedPreferences密码读取错乱", "EmailLogin");
                    if (StringUtils.isNotEmpty(password)) {
                        password = cachedPassword;
                    }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return password;
    }

    public static String getUserName(){
        return getPreferences().getString("mail.user.name", "");
    }

    /**
     * Every call writes an error-level log entry and resolves the file name again. The name is
     * checkToOle of the class name followed by LoginUtil.getLN(), so values are kept apart for
     * each getLN value.
     */
    private static SharedPreferences getPreferences() {
        Log.e("mailbound", MailConfigModel.class.getName());
        return VWeChatApplication.getApplication().getSharedPreferences(
                VWeChatApplication.getInstance().checkToOle(MailConfigModel.class.getName())
                        + LoginUtil.getLN(),
                Context.MODE_PRIVATE);
    }

    public static boolean isLoggedIn() {
        return getPreferences().getBoolean("key.state.login", false);
    }

    public static boolean isReceiveSsl() {
        if (getPreferences().getBoolean("mail.imap.socketFactory.class", false)) {
            return true;
        }
        return false;
    }

    /**
     * The login flag is set before the service starts. reportMailConfig comes last and reads the
     * settings and user name already saved.
     */
    public static void markLoggedIn() {
        getPreferences().edit().putBoolean("key.state.login", true).apply();
        EmailNotifyUtilModel.getInstance().resetCheckpoint();
        RegularlyLoopService.start();// 登陆成功后开启模拟推送;
        reportMailConfig();//保存并上报当前的配置信息
    }

    /**
     * A null argument is ignored. Otherwise a "29" log request is sent before the settings are
     * written.
     */
    public static void saveMailConfig(MailConfig mailSettings) {
        if (mailSettings == null)
            return;
        CommonReq req = CommonReq.getInstance(null);
        req.reqLogIntf("29");
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("mail.imap.socketFactory.class", mailSettings.getReceivessl() == 1)
                .putBoolean("mail.smtp.socketFactory.class", mailSettings.getSmtpssl() == 1)
                .putString("mail.imap.host", mailSettings.getReceiveadderss())
                .putString("mail.imap.port", mailSettings.getReceiveport())
                .putString("mail.smtp.host", mailSettings.getSmtpaddress())
                .putString("mail.smtp.port", mailSettings.getSmtpport());
        // commit writes synchronously and returns false when the write fails; only in that case is
        // apply called.
        if (!editor.commit())
            editor.apply();
    }

    public static void saveFirstBoundMail(String value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        // The value is put again before apply, so the fallback write carries the value itself.
        if (!editor.putString("first.bound_mail", value).commit())
            editor.putString("first.bound_mail", value).apply();
    }

    public static void savePassword(String value) {
        try {
            // The memory copy is updated first, so a later getPassword that finds a different
            // non-empty stored value still returns this one.
            cachedPassword = value;
        }catch (Exception e){
            e.printStackTrace();
        }

        SharedPreferences.Editor editor = getPreferences().edit();
        if (!editor.putString("mail.password", value).commit())
            editor.putString("mail.password", value).apply();
    }

    public static void saveUserName(String value){
        SharedPreferences.Editor editor = getPreferences().edit();
        if (!editor.putString("mail.user.name", value).commit())
            editor.putString("mail.user.name", value).apply();
    }

    private static void reportMailConfig() {
        // 获取配置信息并且保存一次
        MailConfig config = MailConfigModel.getMailConfig();//获取到了当前设置的配置信息
        String userName = getUserName();
        config.setMailname(userName);//添加用户名
        MailDefaultConfigModel.getInstance().saveConfig(config);
        MailDefaultConfigModel.getInstance().addHostToList(userName);
        // 上传配置信息
        MailConfig config2 = MailConfigModel.getMailConfig();
        config2.setMailname(getUserName());
        String mailhost = MailDefaultConfigModel.getInstance().extractDomain(config2.getMailname());
        config2.setMaildomain(mailhost);
        RequestFactor.sendRequest(new IRequestListener() {
            @Override
            public void onSuccess(Object object) {

            }
            @Override
            public void onFailed(Object object) {

            }
        }, new EmailConfig(config2), "2103");
    }

    /**
     * The flag is cleared first, so it stays false unless markLoggedIn runs after a successful
     * check. Closing existing connections makes the probes reconnect with the current settings.
     * Because of &&, the transport is not requested when the store is null.
     */
    public static boolean checkMailConnection() throws AuthenticationFailedException {
        getPreferences().edit().putBoolean("key.state.login", false).apply();
        EmailStoreModel.getInstance().closeConnections();
        return hasReceiveStore() && hasSendStore();
    }

    private static boolean hasReceiveStore() throws AuthenticationFailedException {
        return EmailStoreModel.getInstance().getStore2() != null;
    }

    private static boolean hasSendStore() throws AuthenticationFailedException {
        return EmailStoreModel.getInstance().getTransport2() != null;
    }
}
