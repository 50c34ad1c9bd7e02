package com.bramero.vwechat.mail.service;

import android.content.Context;
import android.os.Handler;

import com.bramero.vwechat.mail.model.EmailFolderModel;
import com.bramero.vwechat.mail.model.EmailStoreModel;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

/**
 * The legacy mailbox connection: one open folder of the account, read newest first, either the
 * newest 30 mails or page after page of 10.
 */
public class MailHelper {

    private static final MailHelper instance = new MailHelper();

    private Folder folder;
    private int loaded;

    public static MailHelper getInstance() {
        return instance;
    }

    public static MailHelper getInstance(Context context) {
        return instance;
    }

    /** Starts over: the next page is the newest one. */
    public synchronized void init() {
        closeFolder();
        loaded = 0;
    }

    /** Closes the folder and the account's connections. */
    public synchronized void stop() {
        init();
        EmailStoreModel.getInstance().closeConnections();
    }

    private void closeFolder() {
        try {
            if (folder != null && folder.isOpen()) {
                folder.close(false);
            }
        } catch (MessagingException e) {
            e.printStackTrace();
        }
        folder = null;
    }

    /** The mails of the folder (INBOX, 已发送 or the drafts), oldest first; null when it can't be opened. */
    public synchronized Message[] getMailConnect(String type, boolean isLastest) {
        try {
            if (folder == null || !folder.isOpen()) {
                EmailFolderModel folders = EmailFolderModel.getInstance();
                folder = "INBOX".equals(type) ? folders.getInboxFolder()
                        : "已发送".equals(type) ? folders.getSentFolder() : folders.getDraftFolder();
                if (folder == null) {
                    return null;
                }
                folder.open(Folder.READ_ONLY);
            }
            return folder.getMessages();
        } catch (MessagingException e) {
            e.printStackTrace();
            closeFolder();
            return null;
        }
    }

    /** The newest 30 mails, or the next page of 10 older than those handed out before; newest first. */
    public synchronized List<MailReceiver> getAllMail(String type, boolean isLastest) {
        Message[] messages = getMailConnect(type, isLastest);
        if (messages == null) {
            return null;
        }
        int from = messages.length - 1 - (isLastest ? 0 : loaded);
        int count = isLastest ? 30 : 10;
        List<MailReceiver> receivers = new ArrayList<>();
        for (int i = from; i >= 0 && receivers.size() < count; i--) {
            receivers.add(new MailReceiver((MimeMessage) messages[i]));
        }
        if (isLastest) {
            loaded = receivers.size();
        } else {
            loaded += receivers.size();
        }
        return receivers;
    }

    /** The i-th mail of messages, as a list of one. */
    public List<MailReceiver> getMailItemFast(Message[] messages, boolean isLastest, int i, Handler handler, int count)
            throws MessagingException {
        if (messages[i].isExpunged()) {
            throw new MessagingException("message " + (i + 1) + " is expunged");
        }
        List<MailReceiver> receivers = new ArrayList<>();
        receivers.add(new MailReceiver((MimeMessage) messages[i]));
        return receivers;
    }
}
