/*
 * Handles one fetched message header: it fills a fresh EmailBean with uid, Message-ID, sender,
 * subject, sent date and new flag, and inserts it into the database for the given folder. It then
 * passes the message to the content-fetch step and notifies the callback. processHeader is
 * synchronized, so calls on one instance run one at a time. The bean is attached to the
 * EmailMessage before it is filled, so the content step works on the same bean.
 */
package com.bramero.vwechat.mail.model;

import com.bramero.vwechat.mail.bean.EmailBean;
import com.bramero.vwechat.mail.bean.EmailMessage;
import com.bramero.vwechat.mail.db.DatabaseService;
import com.bramero.vwechat.mail.service.MailReceiver;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.rennodor.utils.StringUtils;

import javax.mail.Folder;
import javax.mail.FolderClosedException;
import javax.mail.MessagingException;

/**
 * 接收邮件头信息后执行的任务，主要是把邮件头信息保存到数据库，然后把邮件内容信息抓取继续放入队列中保存到数据库
 */
class ReceiveEmailHeaderTask {

    private DatabaseService databaseService;

    private IUpdateContentTask contentTask;

    private IEmailUpdate callback;

    private String folderName;

    ReceiveEmailHeaderTask(DatabaseService databaseService,String folderName, IUpdateContentTask contentTask,IEmailUpdate callback) {
        this.databaseService = databaseService;
        this.folderName = folderName;
        this.contentTask = contentTask;
        this.callback = callback;
    }

    /**
     * A FolderClosedException during the header step reopens the folder read-only and returns, so
     * content and callback are skipped for this message. If the reopen itself throws, the outer
     * catch logs it and the callback still runs. Any other header failure is logged, and the
     * content fetch and callback still go ahead.
     */
    public synchronized void processHeader(EmailMessage emailMessage) {
        EmailBean bean = new EmailBean();
        try {
            MailReceiver receiver = new MailReceiver(emailMessage.getMessage());
            receiver.setUid(emailMessage.getUid());
            emailMessage.setEmailBean(bean);
            String messageID = null;
            try {
                // The Message-ID is read only when there is no uid; otherwise it stays null in the
                // bean.
                if (StringUtils.isEmpty(receiver.getUid()))
                    messageID = receiver.getMessageID();
            } catch (MessagingException e) {
                LogFileUtil.getInstance().logException(e);
            }
            try {
                bean.setUid(receiver.getUid());
                bean.setMessageID(messageID);
                bean.setFrom(receiver.getFrom());
                bean.setSubject(receiver.getSubject());
                bean.setSentdata(receiver.getSentData());
                bean.setNews(receiver.isNew());
                //执行插入邮件头到SQLite数据库表
                databaseService.insertEmailHeader(folderName, bean);
            } catch (FolderClosedException folderex) {
                emailMessage.getMessage().getFolder().open(Folder.READ_ONLY);
                return;
            } catch (Exception e) {
                LogFileUtil.getInstance().logException(e);
            }
            //继续抓取邮件内容
            if(contentTask != null){
                contentTask.updateContent(emailMessage);
            }
        } catch (Exception e) {
            LogFileUtil.getInstance().logException(e);
        }
        if(callback != null){
            callback.onEmailUpdate();
        }
    }
}
