/*
 * Wraps one fetched mail message together with the identifier used to sort it. The constructor
 * reads the message's IMAP UID from its folder. If the first lookup fails, it opens a closed
 * folder read-only and tries once more. If no UID can be obtained, it stores the message's
 * Message-ID instead. compareTo then orders instances by their UID strings as numbers.
 */
package com.bramero.vwechat.mail.bean;

import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.sun.mail.imap.IMAPFolder;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

/**
 * 一封邮件对应的消息信息。
 */
@NotProguard
public class EmailMessage extends EmailBaseBean {
    private MimeMessage message; //消息体
    private EmailBean emailBean; //邮件基本信息
    private long UID;

    /**
     * @param msg       消息。
     * @param msgFolder IMAP文件夹。
     */
    public EmailMessage(Message msg, Folder msgFolder) {
        // The cast is outside the try, so a message that is not a MimeMessage makes the
        // constructor throw instead of falling back.
        setMessage((MimeMessage) msg);
        try {
            IMAPFolder imapFolder = (IMAPFolder) msgFolder;
            try {
                UID = (imapFolder.getUID(msg));
                setUid(Long.toString(UID));
            } catch (MessagingException e) {
                // The folder is opened only when it is closed, and the second getUID call is the
                // single retry; if that also fails, control goes to the outer catch.
                if (!msgFolder.isOpen()) {
                    msgFolder.open(Folder.READ_ONLY);
                }
                UID = (imapFolder.getUID(msg));
                setUid(Long.toString(UID));
            }
        } catch (Exception e) {
            // This is reached when the folder is not an IMAPFolder or the retry failed; UID then
            // stays 0 and no uid string is set here.
            LogFileUtil.getInstance().handleException(e);
            // 取不到 UID 时改用 messageID
            try {
                String messageID = getMessage().getMessageID();
                setMessageID(messageID);
            } catch (MessagingException e1) {
                LogFileUtil.getInstance().handleException(e1);
            }
        }
    }

    public MimeMessage getMessage() {
        return message;
    }

    public void setMessage(MimeMessage message) {
        this.message = message;
    }

    public EmailBean getEmailBean() {
        return emailBean;
    }

    public void setEmailBean(EmailBean emailBean) {
        this.emailBean = emailBean;
    }

    /**
     * The argument must be an EmailBaseBean. For example, "9" and "10" differ in length, so "9"
     * sorts first, where plain text order would put "10" first.
     */
    @Override
    public int compareTo(Object obj) {
        EmailBaseBean emailBeanObj = (EmailBaseBean) obj;
        // Order is by number: a shorter UID sorts first, equal lengths compare by text.
        String uid = getUid();
        String otherUid = emailBeanObj.getUid();
        if (uid.length() != otherUid.length()) {
            return Integer.compare(uid.length(), otherUid.length());
        }
        return uid.compareTo(otherUid);
    }

    /**
     * This is the numeric UID, or 0 when the constructor fell back to the message ID.
     */
    public long getUID() {
        return UID;
    }
}
