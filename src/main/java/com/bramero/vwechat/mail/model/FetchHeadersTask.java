package com.bramero.vwechat.mail.model;

import com.bramero.vwechat.mail.bean.EmailMessage;
import com.bramero.vwechat.netty.util.LogFileUtil;

import java.util.List;

import javax.mail.Message;
import javax.mail.MessagingException;

class FetchHeadersTask implements Runnable {
    ReceiveEmailServer server;
    List<EmailMessage> emails;

    @Override
    public void run() {
        try {
            Message[] massages = new Message[emails.size()];
            for (int i = 0; i < massages.length; i++) {
                massages[i] = emails.get(i).getMessage();
            }
            // One round trip loads envelope, size and headers for every email. headerProfile
            // exists only once a ReceiveEmailServer has been constructed.
            server.getFolder().fetch(massages, ReceiveEmailServer.headerProfile);// 批量预取邮件头信息

            // A single header task handles every email of this list in order.
            ReceiveEmailHeaderTask receiveEmailHeaderTask = new ReceiveEmailHeaderTask(server.database,
                    server.mailAccount, server.contentUpdateListener, server.cleanupListener);
            for (EmailMessage message : emails) {
                receiveEmailHeaderTask.processHeader(message);
            }
            // Empties the caller's list, but only on success. After a MessagingException the list
            // is kept.
            emails.clear();
        } catch (MessagingException e) {
            LogFileUtil.getInstance().handleException(e);
        }
    }

}
