/*
 * Supplies IMAP Folder objects for the inbox, sent and draft folders, taken from the shared store
 * in EmailStoreModel. It also starts a background re-login after network errors. openFolder tries
 * the current store once; if no folder comes back, it reapplies the user's default config,
 * re-checks the connection and tries again. Authentication failures become broadcasts, plus a text
 * notice in most cases. reloginIfNeeded allows one re-login per hour using a timestamp kept in
 * ACache. It clears the cached login-failure flag so getStore2 will try again, then logs in on its
 * own thread.
 */
package com.bramero.vwechat.mail.model;

import android.app.TabActivity;
import android.content.Intent;

import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.mail.MailPointsUtils;
import com.bramero.vwechat.mail.bean.MailConfig;
import com.bramero.vwechat.mail.emailnotify.model.EmailNotifyUtilModel;
import com.bramero.vwechat.mail.service.MailHelper;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.util.Toast;

import javax.mail.AuthenticationFailedException;
import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Store;

public class EmailFolderModel {

    /**
     * The singleton is created eagerly, and the private constructor keeps it the only instance.
     */
    private static final EmailFolderModel instance = new EmailFolderModel();

    private EmailFolderModel() {
    }

    /**
     * Synchronized so two callers cannot run the fallback config reload at the same time. The
     * Folder comes from store.getFolder, and this method never calls open on it. Null is returned
     * when both attempts fail.
     */
    private synchronized Folder openFolder(String folderName) {
        Folder folder = null;

        try {
            Store store = EmailStoreModel.getInstance().getStore2();
            // getStore2 returns null when the cached login flag reads "false" or when connecting
            // failed. That leaves folder null, which leads to the second attempt below.
            if (null != store) {
                folder = store.getFolder(folderName);
            }
        } catch (AuthenticationFailedException e1) {
            // A null message is treated as empty. A message containing "1425" sends only the IP
            // broadcast; any other message sends the general failure broadcast plus a text notice.
            String msg = e1.getMessage() == null ? "" : e1.getMessage();
            LogFileUtil.getInstance().writeError("EmailFolderModel.getFolor(AuthenticationFailedException):\n" + msg);
            if (msg.contains("1425")) {
                VWeChatApplication.getApplication().sendBroadcast(new Intent("com.bramero.vwechat.mail.constant.action_authentication_failed_ip"));
            } else {
                VWeChatApplication.getApplication().sendBroadcast(new Intent("com.bramero.vwechat.mail.constant.action_authentication_failed_exception"));
                
                // The notice is sent on its own thread, so this method does not wait for it.
                new Thread(new Runnable() {
                    public void run() {
                        EmailNotifyUtilModel.getInstance().sendTextNotice(String.format("%s验证失败。请检查账号密码是否正确。", MailConfigModel.getUserName()));
                    }
                }).start();
            }
        } catch (MessagingException e1) {
            LogFileUtil.getInstance().writeError("EmailFolderModel.getFolor(MessagingException)\n" + e1.getMessage());
        } catch (Exception e1) {
            LogFileUtil.getInstance().writeError("EmailFolderModel.getFolor(Exception)\n" + e1.getMessage());
        }

        // Second attempt: the default config stored for this user is reapplied and the connection
        // re-checked before getStore2 is asked again.
        if (null == folder) {
            try {
                MailConfig config = MailDefaultConfigModel.getInstance().getMailConfig(MailConfigModel.getUserName());
                // If no default config is stored, the retry still calls getStore2 with whatever
                // config is current.
                if (config != null) {
                    MailConfigModel.saveMailConfig(config);
                    MailConfigModel.checkMailConnection();
                }

                Store store = EmailStoreModel.getInstance().getStore2();
                if (null != store) {
                    folder = store.getFolder(folderName);
                }

            } catch (AuthenticationFailedException e1) {
                String msg = e1.getMessage() == null ? "" : e1.getMessage();
                LogFileUtil.getInstance().writeError("EmailFolderModel.getFolor2(AuthenticationFailedException):\n" + msg);
                if (msg.contains("1425")) {
                    VWeChatApplication.getApplication().sendBroadcast(new Intent("com.bramero.vwechat.mail.constant.action_authentication_failed_ip"));
                } else {
                    VWeChatApplication.getApplication().sendBroadcast(new Intent("com.bramero.vwechat.mail.constant.action_authentication_failed_exception"));
                    
                    new Thread(new Runnable() {
                        public void run() {
                            EmailNotifyUtilModel.getInstance().sendTextNotice(String.format("%s验证失败。请检查账号密码是否正确。", MailConfigModel.getUserName()));
                        }
                    }).start();
                }
            } catch (Exception e) {
                String msg = e.getMessage() == null ? "" : e.getMessage();
                LogFileUtil.getInstance().writeError("EmailFolderModel.getFolor2(Exception):\n" + msg);
            }
        }
        return folder;
    }

    public static EmailFolderModel getInstance() {
        return instance;
    }

    public Folder getInboxFolder() {
        return openFolder("INBOX");
    }

    public Folder getSentFolder() {
        return openFolder("已发送");
    }

    public Folder getDraftFolder() {
        // Accounts whose user name ends with this domain use a different draft folder name; all
        // other accounts use the common one.
        if (MailConfigModel.getUserName().endsWith("@sina.com")) {
            return openFolder("草稿夹");
        } else {
            return openFolder("草稿箱");
        }
    }
    /**
     * The log line is written on every call, but a re-login happens at most once an hour.
     */
    public void reportNetworkError() {
        LogFileUtil.getInstance().writeLog(String.format(" 网络异常"), "SendEmail");
        reloginIfNeeded();
    }
    /**
     * 距上次重登超过一个小时时，重新登录一次邮箱
     */
    private void reloginIfNeeded() {
        // Example of the throttle: a stored time from 30 minutes ago gives 1,800,000 ms, below
        // 3,600,000, so the method returns. A missing or empty value lets it proceed.
        long time1 = System.currentTimeMillis();
        String time2Str = ACache.get().getAsString("reloginTime");
        if (time2Str != null && !time2Str.isEmpty()) {
            long time2 = Long.parseLong(time2Str);
            if (time1 - time2 < 1000 * 60 * 60)
                return; // 大于1小时才允许重登
        }

        // save reloginTime
        ACache.get().put("reloginTime", time1 + "");

        // The timestamp is saved before the attempt, so a failed login also starts the one-hour
        // wait. The config and user name are read here, on the caller's thread, and the worker
        // uses those captured values.
        final MailConfig config = MailConfigModel.getMailConfig();
        final String userName = MailConfigModel.getUserName();

        // Removing the cached failure flag stops getStore2 from returning null straight away.
        ACache.create().remove("is_email_login_success");
        new Thread(new Runnable() {
            @Override
            public void run() {
                MailConfigModel.saveMailConfig(config);
                try {
                    if (MailConfigModel.checkMailConnection()) {
                        MailConfigModel.markLoggedIn();
                        // Only after a successful check is the config saved through
                        // MailDefaultConfigModel, with its domain taken from the user name.
                        config.setMaildomain(MailDefaultConfigModel.getInstance().extractDomain(userName));

                        // 登陆成功可以保存config
                        MailDefaultConfigModel.getInstance().saveConfig(config);

                        MailHelper.getInstance().init();
                        // Points are fetched unless the first-bound flag is exactly "true".
                        if (!MailConfigModel.getFirstBoundMail().equals("true")) {
                            new MailPointsUtils().fetchPointsInfo("01");
                        }
                    } else {
                        // The failure broadcast is posted through the home activity's UI thread
                        // and is skipped when no activity instance exists.
                        TabActivity activity = HomeTabHostAcitivity.instance;
                        if (activity != null)
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    VWeChatApplication.getApplication().sendBroadcast(
                                            new Intent("com.bramero.vwechat.mail.constant.CONNECT_ERROR").putExtra("message", "更新邮箱账号"));
                                }
                            });
                    }
                    // The "relogin" flag is set after either branch, but is not reached when
                    // authentication fails.
                    ACache.get().put("relogin", "true");
                } catch (AuthenticationFailedException e) {
                    // 刷新登录异常
                    if (HomeTabHostAcitivity.instance != null) {
                        // The toast text uses the same "1425" check as openFolder. With no home
                        // activity instance, nothing is shown.
                        final String msg = e.getMessage() == null ? "" : e.getMessage();
                        HomeTabHostAcitivity.instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (msg.contains("1425")) {
                                    Toast.makeText(HomeTabHostAcitivity.instance, "当前IP地址受限，请切换网络重试！", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(HomeTabHostAcitivity.instance, "账号或密码错误！", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
            }
        }).start();
    }
}
