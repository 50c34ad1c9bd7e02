package com.bramero.vwechat.mail.model;

import com.bramero.vwechat.mail.bean.EmailMessage;
import com.bramero.vwechat.netty.util.LogFileUtil;

import java.util.List;

import javax.mail.Message;
import javax.mail.MessagingException;

class ReceiveEmailServer$7 implements Runnable {
    ReceiveEmailServer server;
    List messages;

    @Override
    public void run() {
        // All headers come in one fetch over the whole list.
        Message[] emails = new Message[messages.size()];
        for (int i = 0, size = messages.size(); i < size; i++) {
            EmailMessage emailMessage = (EmailMessage) messages.get(i);
            emails[i] = emailMessage.getMessage();
        }
        try {
            server.getFolder().fetch(emails, ReceiveEmailServer.headerProfile);

            ReceiveEmailHeaderTask task = new ReceiveEmailHeaderTask(server.database, server.mailAccount, server.contentUpdateListener, server.cleanupListener);

            for (Object o : messages) {
                task.processHeader((EmailMessage) o);
            }
            // Clears the caller's list, and only on success. After a failure it is logged and the
            // list is left intact.
            messages.clear();
        } catch (MessagingException e) {
            LogFileUtil.getInstance().logException(e);
        }
    }
}
