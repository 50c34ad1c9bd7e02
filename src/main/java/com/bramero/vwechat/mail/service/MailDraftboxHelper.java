package com.bramero.vwechat.mail.service;

import com.bramero.vwechat.mail.model.EmailFolderModel;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;

/**
 * Finds and deletes drafts on the server's draft folder by their Message-ID.
 */
public class MailDraftboxHelper {

    private static final MailDraftboxHelper instance = new MailDraftboxHelper();

    public static MailDraftboxHelper getInstance() {
        return instance;
    }

    /** The draft folder, open for reading and writing; null when there is no connection. */
    public synchronized Folder getFolder() throws MessagingException {
        Folder folder = EmailFolderModel.getInstance().getDraftFolder();
        return MailOutBookHelper.openReadWrite(folder);
    }

    /** The draft with this Message-ID, or null. */
    public synchronized Message getMessageById(String messageId) throws MessagingException {
        return MailOutBookHelper.findById(getFolder(), messageId);
    }

    public synchronized void deleteMessage(String messageId) throws MessagingException {
        Message message = getMessageById(messageId);
        if (message != null) {
            message.setFlag(Flags.Flag.DELETED, true);
            message.getFolder().expunge();
        }
    }
}
