package com.bramero.vwechat.mail.model;

import com.bramero.vwechat.mail.bean.EmailBaseBean;
import com.bramero.vwechat.mail.bean.EmailBean;
import com.bramero.vwechat.mail.bean.EmailMessage;
import com.bramero.vwechat.mail.service.MailReceiver;
import com.bramero.vwechat.netty.util.LogFileUtil;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.mail.Folder;
import javax.mail.FolderClosedException;
import javax.mail.MessagingException;

class CheckEmailStateTask implements Runnable {
    List<EmailBaseBean> messages;
    ReceiveEmailServer server;

    @Override
    public void run() {
        // Keeps emails in the order they are checked, without duplicates.
        Set<EmailBean> emailStates = new LinkedHashSet<>();
        for (EmailBaseBean email : messages) {
            try {
                MailReceiver mailMessage = new MailReceiver(((EmailMessage) email).getMessage());// 将每个消息封装成为一个Mail对象
                EmailBean emailBean = ((EmailMessage) email).getEmailBean();
                // XOR keeps only emails whose stored read flag differs from the server's.
                if (emailBean != null && (emailBean.isNews() ^ mailMessage.isNew())) {
                    emailBean.setNews(mailMessage.isNew());
                    emailStates.add(emailBean);
                }
            } catch (FolderClosedException e) {
                // The folder is reopened, but this email is skipped for this pass.
                try {
                    ((EmailMessage) email).getMessage().getFolder().open(Folder.READ_ONLY);
                } catch (MessagingException e1) {
                    e1.printStackTrace();
                }
            } catch (MessagingException e) {
                LogFileUtil.getInstance().handleException(e);
            }

        }
        // Submitted even when no state changed. Although it is a Thread subclass, it runs on a
        // taskPool thread, not as its own thread.
        ReceiveEmailServer.taskPool.submit(new ReceiveEmailStateTask(emailStates, server.database,
                server.mailAccount, server.emailUpdateListener));

    }

}
