/*
 * Keeps one JavaMail Session, IMAP Store and SMTP Transport for the configured account and
 * reconnects them on demand. The session is built lazily from MailConfigModel's properties and
 * credentials, and getStore2 and getTransport2 share it. closeConnections drops all three, so the
 * next call rebuilds them with the current settings. A store authentication failure is recorded in
 * ACache; while that flag reads "false", getStore2 returns null without trying. Other connection
 * errors close everything, so those calls yield null.
 */
package com.bramero.vwechat.mail.model;

import com.bramero.vwechat.mail.bean.MyAuthenticator;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.rennodor.utils.StringUtils;

import javax.activation.CommandMap;
import javax.activation.MailcapCommandMap;
import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;

public class EmailStoreModel {

    static {
        // The static block comes before the instance field, so these MIME type handlers are
        // registered as the default CommandMap before the singleton exists. JavaMail looks up
        // content handlers through that map.
        MailcapCommandMap mc = new MailcapCommandMap();
        mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
        mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
        mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
        mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed; x-java-fallback-entry=true");
        mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
        CommandMap.setDefaultCommandMap(mc);

        // 忽略无法识别的传输编码
        System.setProperty("mail.mime.ignoreunknownencoding", "true");

        // currentStore starts out null and is set only when getStore2 connects a newly created
        // store.
        currentStore = null;
    }

    private static final EmailStoreModel instance = new EmailStoreModel();

    private EmailStoreModel() {
    }

    public static EmailStoreModel getInstance() {
        return instance;
    }

    /**
     * 对应邮箱服务器的会话
     */
    private Session session;

    /**
     * 与邮箱服务器的IMAP连接
     */
    private Store store;

    /**
     * 登录成功纪录
     */
    public static Store currentStore;

    /**
     * 发送邮件时对应的实例
     */
    private Transport transport;

    /**
     * 释放对服务器连接资源
     */
    public void closeConnections() {

        // A failure to close is only logged, and the field is cleared anyway so the next call
        // builds a new connection.
        if (null != store) {
            try {
                store.close();
            } catch (MessagingException e) {
                LogFileUtil.getInstance().writeException(e);
            }
            store = null;
        }

        if (null != transport) {
            try {
                transport.close();
            } catch (MessagingException e) {
                LogFileUtil.getInstance().writeException(e);
            }
            transport = null;
        }
        session = null;
        
        LogFileUtil.getInstance().writeLog(" 关闭session", "SendEmail");
    }

    /**
     * 获取邮箱的session
     */
    public synchronized Session getSession() {

        // Credentials are read only when the session is first built, so changes take effect only
        // after closeConnections. If Session.getInstance throws, the error is logged and null is
        // returned.
        if (null == session) {
            MyAuthenticator authenticator = new MyAuthenticator(MailConfigModel.getUserName(), MailConfigModel.getPassword());
            try {
                session = Session.getInstance(MailConfigModel.getMailProperties(), authenticator);
            } catch (Exception e) {
                LogFileUtil.getInstance().writeLog(String.format(" Exception %s", e.getLocalizedMessage()), "EmailLogin");
            }
        }

        return session;
    }

    /**
     * 获取Store，获取用户默认的邮件连接
     * 
     * @throws AuthenticationFailedException
     *             登录失败异常，统一往上抛出
     */
    protected synchronized Store getStore2() throws AuthenticationFailedException {
        ACache acache = ACache.create();
        String isLoginSuccess = acache.getAsString("is_email_login_success");
        String passwd = MailConfigModel.getPassword();

        if (null == store) {
            try {
                // A cached "false" left by an earlier authentication failure blocks connecting
                // until the key is removed. An empty or any other value lets the connection go
                // ahead.
                if(StringUtils.isNotEmpty(isLoginSuccess)&&isLoginSuccess.equals("false")){
                    return null;
                }
                
                Session session = getSession();
                store = session.getStore("imap");
                store.connect(MailConfigModel.getUserName(), passwd);
                // currentStore records only stores that are connected here from scratch, not those
                // reconnected in the branch below.
                currentStore = store;
            } catch (AuthenticationFailedException e1) {
                LogFileUtil.getInstance().writeLog(String.format(" Exception %s", e1.getLocalizedMessage()), "EmailLogin");
                // The failed password is cached next to the flag, and the exception is rethrown to
                // callers such as openFolder.
                acache.put("is_email_login_success", "false");
                acache.put("error_email_password", passwd);
                throw e1;
            } catch (Exception e1) {
                LogFileUtil.getInstance().writeLog(String.format(" store :case %s", e1.getLocalizedMessage()), "SendEmail");
                // closeConnections sets store to null, so the method returns null after a
                // non-authentication failure. It also closes the SMTP transport.
                closeConnections();
            }
        } else if (!store.isConnected()) {
            try {
                if(StringUtils.isNotEmpty(isLoginSuccess)&&isLoginSuccess.equals("false")){
                    return null;
                }
                // The existing Store object is reconnected rather than replaced, so currentStore
                // is left as it was.
                store.connect(MailConfigModel.getUserName(), passwd);
            } catch (AuthenticationFailedException e1) {
                
                LogFileUtil.getInstance().writeLog(String.format(" Exception %s", e1.getLocalizedMessage()), "EmailLogin");
                acache.put("is_email_login_success", "false");
                acache.put("error_email_password", passwd);
                throw e1;
            } catch (Exception e1) {
                LogFileUtil.getInstance().writeLog(String.format(" store close %s", e1.getLocalizedMessage()), "SendEmail");
                closeConnections();
            }
        }
        return store;
    }

    /**
     * 获取发送邮件用的Transport
     * 
     * @throws AuthenticationFailedException
     *             登录失败异常，统一往上抛出
     */
    public synchronized Transport getTransport2() throws AuthenticationFailedException {
        // A connected transport is reused; a new one is created and connected only when there is
        // none or it has disconnected.
        if (null == transport || !transport.isConnected()) {
            try {
                Session session = getSession();
                transport = session.getTransport("smtp");
                transport.connect(MailConfigModel.getUserName(), MailConfigModel.getPassword());
            } catch (AuthenticationFailedException e) {
                LogFileUtil.getInstance().writeLog(String.format(" Exception %s", e.getLocalizedMessage()), "EmailLogin");
                // An authentication failure here does not set the ACache flag, but it does close
                // the IMAP store and drop the session too.
                closeConnections();
                throw e;
            } catch (Exception ex) {
                LogFileUtil.getInstance().writeException(ex);
                // After other errors closeConnections has set transport to null, so the caller
                // receives null.
                closeConnections();
            }
        }
        return transport;
    }

}
