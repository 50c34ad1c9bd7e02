/*
 * Fills in an already-created EmailBean with one message's body details read from a MailReceiver
 * (size, charset, To/Cc/Bcc, content, reply sign, HTML flag, attachments and their sizes). It then
 * writes them to the database under the message uid and notifies the callback. The first exception
 * skips every later step, including the database write and the callback, and is only logged; the
 * "finish" message is logged on every path.
 */
package com.bramero.vwechat.mail.model;

import com.bramero.vwechat.mail.bean.EmailBean;
import com.bramero.vwechat.mail.db.DatabaseService;
import com.bramero.vwechat.mail.service.MailReceiver;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.rennodor.utils.StringUtils;

/**
 * 接收邮件内容的任务
 */
public class ReceiveEmailContentTask implements Runnable {

    private DatabaseService databaseService;
    private MailReceiver receiver;

    /**
     * Database key for the update, and also the value written into To when the receiver reports no
     * To address.
     */
    private String emailUid;
    private EmailBean bean;
    //该任务更新邮件内容完成之后进行的回调
    private IEmailUpdate updateCallback;

    public ReceiveEmailContentTask(DatabaseService databaseService, MailReceiver receiver, String emailUid, EmailBean bean, IEmailUpdate updataCallback) {
        this.databaseService = databaseService;
        this.receiver = receiver;
        this.emailUid = emailUid;
        this.bean = bean;
        this.updateCallback = updataCallback;
    }

    @Override
    public void run() {
        try {
            LogFileUtil.getInstance().logMessage("ReceiveEmailContentTask start");
            bean.setSize(receiver.getSize());
            bean.setCharset(receiver.getCharset());
            bean.setTo(receiver.getMailAddress("TO"));
            bean.setCc(receiver.getMailAddress("CC"));
            bean.setBcc(receiver.getMailAddress("BCC"));
            bean.setContent(receiver.getMailContent());
            bean.setReplysign(receiver.getReplySign());

            bean.setHtml(receiver.isHtml());
            bean.setAttachments(receiver.getAttachments());
            bean.setSizeList(receiver.getSizeList());
            if (StringUtils.isEmpty(bean.getTo())) {
                bean.setTo(emailUid);
            }
            //将拉取邮件内容保存到数据库
            databaseService.updateEmailContent(emailUid, bean);
            //保存成功后回调通知
            IEmailUpdate updataCallback = this.updateCallback;
            if (updataCallback != null) {
                //回调里面负责通知邮件数据更新
                updataCallback.onEmailUpdate();
            }
        } catch (Exception e) {
            LogFileUtil.getInstance().logException(e);
        }
        LogFileUtil.getInstance().logMessage("ReceiveEmailContentTask finish");
    }
}
