package com.bramero.vwechat.mail.service;

import android.content.Context;

import com.bramero.vwechat.mail.model.EmailFolderModel;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.search.MessageIDTerm;

/**
 * The server's Sent folder: sent mails are appended to it and found again by Message-ID.
 */
public class MailOutBookHelper {

    private static final MailOutBookHelper instance = new MailOutBookHelper();

    public static MailOutBookHelper getInstance(Context context) {
        return instance;
    }

    /** The Sent folder, open for reading and writing; null when there is no connection. */
    public synchronized Folder getFolder() throws MessagingException {
        return openReadWrite(EmailFolderModel.getInstance().getSentFolder());
    }

    /** The sent mail with this Message-ID, or null. */
    public synchronized Message getMessageById(String messageId) throws MessagingException {
        return findById(getFolder(), messageId);
    }

    static Folder openReadWrite(Folder folder) throws MessagingException {
        if (folder != null && (!folder.isOpen() || folder.getMode() != Folder.READ_WRITE)) {
            if (folder.isOpen()) {
                folder.close(false);
            }
            folder.open(Folder.READ_WRITE);
        }
        return folder;
    }

    static Message findById(Folder folder, String messageId) throws MessagingException {
        if (folder == null || messageId == null) {
            return null;
        }
        Message[] found = folder.search(new MessageIDTerm(messageId));
        return found.length > 0 ? found[0] : null;
    }
}
