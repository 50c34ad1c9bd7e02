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
import javax.mail.Message;
import javax.mail.MessagingException;

class ReceiveEmailServer$6 implements Runnable {
    ReceiveEmailServer server;
    List messages;

    @Override
    public void run() {
        // A LinkedHashSet keeps message order and drops a bean that appears twice.
        final Set<EmailBean> emailBeans = new LinkedHashSet<>();
        for (EmailBaseBean emailBaseBean : (List<EmailBaseBean>) messages) {
            try {
                EmailMessage emailMessage = (EmailMessage) emailBaseBean;
                Message message = emailMessage.getMessage();

                MailReceiver receiver = new MailReceiver(message);
                EmailBean emailBean = emailMessage.getEmailBean();
                // XOR: the bean is queued only when the stored read flag differs from the
                // server's.
                if (emailBean != null && emailBean.isNews() ^ receiver.isNew()) {
                    emailBean.setNews(receiver.isNew());
                    emailBeans.add(emailBean);
                }
            } catch (FolderClosedException e) {
                // The folder is reopened read-only, and this message is skipped until the next
                // pass.
                try {
                    ((EmailMessage) emailBaseBean).getMessage().getFolder().open(Folder.READ_ONLY);
                } catch (MessagingException e1) {
                    e1.printStackTrace();
                }
            } catch (MessagingException e) {
                LogFileUtil.getInstance().logException(e);
            }
        }
        // Submitted even when no flag changed, so the update listener still fires.
        ReceiveEmailServer.taskPool.submit(new ReceiveEmailStateTask(emailBeans, server.database, server.mailAccount, server.emailUpdateListener));
    }
}
