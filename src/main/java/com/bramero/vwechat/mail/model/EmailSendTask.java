/*
 * Sends a composed mail on a worker thread with up to three attempts. On success it appends the
 * pending message through the same HttpUtil, shows a success notification for six seconds and
 * deletes the draft it replaces. On failure it saves the mail as a draft in place of the old one
 * and broadcasts CONNECT_ERROR.
 */
package com.bramero.vwechat.mail.model;

import android.content.Intent;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.mail.bean.EmailBean;
import com.bramero.vwechat.mail.bean.MailInfo;
import com.bramero.vwechat.mail.utils.HttpUtil;
import com.bramero.vwechat.mail.utils.NotificationUtil;
import com.bramero.vwechat.netty.util.LogFileUtil;

public class EmailSendTask extends Thread {

    private MailInfo mailInfo;

    private int sendType;

    private EmailBean emailBean;

    private EmailBean draftBean;

    /**
     * One instance serves both sendMail and appendPendingMessage for this task.
     */
    private HttpUtil httpUtil;

    /**
     * sendType is where the mail was opened from (1 drafts, 2 inbox, 3 sent); draftBean is the
     * draft it replaces, or null.
     */
    public EmailSendTask(MailInfo mailInfo, EmailBean emailBean, EmailBean draftBean, int sendType) {
        this.mailInfo = mailInfo;
        this.emailBean = emailBean;
        this.draftBean = draftBean;
        this.sendType = sendType;
        this.httpUtil = new HttpUtil();
    }

    /**
     * A false result and an exception both count as a failed attempt. For example, exception,
     * false, true returns true on the third try, while three failures return false.
     */
    private boolean sendWithRetry() {
        boolean result = false;
        for (int i = 0; i < 3; i++) {
            try {
                result = httpUtil.sendMail(mailInfo, emailBean, sendType);
                if (result) {
                    break;
                }
            } catch (Exception e) {
                LogFileUtil.getInstance().writeLog(String.format("messageId = %s ，uid = %s ，Exception = %s ", mailInfo.getMessageId(), mailInfo.getUid(),
                        e.getMessage()), "SendEmail");
                LogFileUtil.getInstance().writeException(e);
            }
        }
        return result;
    }

    @Override
    public void run() {
        // The UID and message ID in MailInfo are overwritten from emailBean, or set to null when
        // there is none. MailInfo therefore carries only the identifiers of the mail being sent.
        if (emailBean != null) {
            mailInfo.setUid(emailBean.getUid());
            mailInfo.setMessageId(emailBean.getMessageID());
        } else {
            mailInfo.setUid(null);
            mailInfo.setMessageId(null);
        }
        
        NotificationUtil.showNotification(VWeChatApplication.getApplication(), "邮件正在发送中......");
        boolean result = sendWithRetry();
        if (result) {
            try {
                LogFileUtil.getInstance().writeLog("发送到发件箱", "SendEmail");
                httpUtil.appendPendingMessage(VWeChatApplication.getApplication());
                LogFileUtil.getInstance().writeLog("发送完成", "SendEmail");
                NotificationUtil.showNotification(VWeChatApplication.getApplication(), "邮件成功完成发送!");
                Thread.sleep(6000);
                NotificationUtil.cancelNotification(R.drawable.icon_v);
            } catch (Exception e) {
                
                LogFileUtil.getInstance().writeLog(String.format("messageId = %s ，uid = %s ，Exception = %s ", mailInfo.getMessageId(), mailInfo.getUid(),
                        e.getMessage()), "SendEmail");
                LogFileUtil.getInstance().writeException(e);
            }
            // This runs on this thread after the notification wait, and does nothing when
            // draftBean is null.
            new EmailDraftDeleteTask(draftBean).run();
        } else {
            // 发送失败,不清理草稿,发送广播，通知界面刷新
            new EmailDraftTask(mailInfo, emailBean, draftBean).run();
            // This broadcast goes out only after the draft task returns on this thread, which
            // includes its six-second notification wait.
            VWeChatApplication.getApplication().sendBroadcast(
                    new Intent("com.bramero.vwechat.mail.constant.CONNECT_ERROR").putExtra("message", "发送邮件"));
        }
    }

}
