/*
 * Builds JavaMail MIME messages for sending and for saving drafts. sendMail sets sender, To and
 * Cc, and subject. It turns the HTML body into a multipart/related in which local inline images
 * become Content-ID parts, adds local file attachments, and adds forwarded attachments taken from
 * the original message. It then sends with Transport and keeps the bean and message in static
 * pending fields. appendPendingMessage must run after a successful sendMail: it appends that
 * stored message to the outbox folder, and when the bean has a message ID it first deletes the
 * local draft record. saveDraft builds a similar message and appends it to the draft folder with
 * the DRAFT flag.
 */
package com.bramero.vwechat.mail.utils;

import android.content.Context;

import com.bramero.vwechat.mail.bean.AttachmentBean;
import com.bramero.vwechat.mail.bean.EmailBean;
import com.bramero.vwechat.mail.bean.MailInfo;
import com.bramero.vwechat.mail.db.DatabaseDraftboxService;
import com.bramero.vwechat.mail.model.EmailFolderModel;
import com.bramero.vwechat.mail.model.EmailStoreModel;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.service.MailDraftboxHelper;
import com.bramero.vwechat.mail.service.MailOutBookHelper;
import com.bramero.vwechat.mail.service.MailReceiver;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.rennodor.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.FolderClosedException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

public class HttpUtil {
    private static EmailBean pendingBean;

    private static MimeMessage pendingMessage;

    /**
     * 添加转发的原邮件
     *
     * @param multipart
     */
    private void attachOriginal(Multipart multipart, MailInfo mailInfo, int type)
            throws Exception {
        // Type 1 looks up the original in the draft box and type 3 in the outbox. Type 2 finds
        // nothing and so ends in the exception. Any other type returns without adding parts.
        Message email = null;
        LogFileUtil.getInstance().writeTagLog(String.format("messageId = %s ，uid = %s ，type = %s ", mailInfo.getMessageId(), mailInfo.getUid(), type), "SendEmail");
        // 1：草稿箱，3：发件箱
        switch (type) {
            case 1:
                email = MailDraftboxHelper.getInstance().getMessageById(mailInfo.getMessageId());
                break;
            case 2:
                email = null;
                break;
            case 3:
                email = MailOutBookHelper.getInstance(null).getMessageById(mailInfo.getMessageId());
                break;
            default:
                return;
        }
        if (email != null) {

            LogFileUtil.getInstance().writeTagLog(String.format("messageId = %s ，uid = %s ，type = %s Email = ", mailInfo.getMessageId(), mailInfo.getUid(), email), "SendEmail");
            // MailReceiver fills in, for each requested path key, the matching part of the
            // original message.
            Map<String, Part> parts = new HashMap<String, Part>();
            for (AttachmentBean attach : mailInfo.getAttachmentInfos()) {
                if (attach.isForward()) {
                    // Keys are the local paths of forwarded attachments and values start as null.
                    // The receiver is handed this map, and afterwards each resolved value is added.
                    parts.put(attach.getFilePath(), null);
                }
            }

            LogFileUtil.getInstance().writeTagLog("获取附件","SendEmail");
            MailReceiver receiver = new MailReceiver((MimeMessage) email);
            receiver.setAttachmentPartMap(parts);
            try {
                receiver.getMailContent();
            }catch (FolderClosedException closeEx){
                try {
                    email.getFolder().open(Folder.READ_ONLY);
                    receiver.getMailContent();
                }catch (Exception e){
                    LogFileUtil.getInstance().writeTagLog(String.format("messageId = %s ，uid = %s ，type = %s ", mailInfo.getMessageId(), mailInfo.getUid(), type), "SendEmail");
                    e.printStackTrace();
                }
            }catch (Exception e){
                LogFileUtil.getInstance().writeTagLog(String.format("messageId = %s ，uid = %s ，type = %s ", mailInfo.getMessageId(), mailInfo.getUid(), type), "SendEmail");
                e.printStackTrace();
            }
            LogFileUtil.getInstance().writeTagLog("拼接附件","SendEmail");
            // Resolved parts are appended in map order; keys still null are logged and skipped.
            for (Map.Entry<String, Part> entry : parts.entrySet()) {
                if (entry.getValue() == null) {
                    LogFileUtil.getInstance().writeTagLog(String.format("messageId = %s ，uid = %s ，type = %s unresolved = %s", mailInfo.getMessageId(), mailInfo.getUid(), type, entry.getKey()), "SendEmail");
                    continue;
                }
                try {
                    multipart.addBodyPart((BodyPart) entry.getValue());
                } catch (Exception e) {
                    LogFileUtil.getInstance().writeTagLog(String.format("messageId = %s ，uid = %s ，type = %s Exception = %s", mailInfo.getMessageId(), mailInfo.getUid(), type, e.getMessage()), "SendEmail");
                    e.printStackTrace();
                }
            }
            LogFileUtil.getInstance().writeTagLog("附件转移完成","SendEmail");
        } else {
            if (mailInfo.getAttachmentInfos() != null) {
                Map<String, MimeBodyPart> bodyparts = new HashMap<String, MimeBodyPart>();
                for (AttachmentBean attach : mailInfo.getAttachmentInfos()) {
                    if (attach.isForward()) {
                        bodyparts.put(attach.getFilePath(), null);
                    }
                }
                for (Map.Entry<String, MimeBodyPart> entry : bodyparts.entrySet()) {
                    if (entry.getValue() == null) {
                        continue;
                    }
                    try {
                        multipart.addBodyPart(entry.getValue());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            LogFileUtil.getInstance().writeTagLog(String.format("messageId = %s ，uid = %s ，type = %s 没有找到原邮件", mailInfo.getMessageId(), mailInfo.getUid(), type), "SendEmail");
            // sendMail catches this exception, logs it, and still sends the message without the
            // forwarded parts.
            throw new Exception("没有获取到原邮件");
        }
    }


    private static void attachOriginalMail(Multipart multipart, MailInfo mailInfo)
            throws Exception {
        Message email = null;
        // The original is looked up only when the uid is null and a message ID is present, first
        // in the draft box and then in the outbox. Otherwise the exception below propagates
        // through saveDraft, so the draft is not saved.
        if (mailInfo.getUid() != null || mailInfo.getMessageId() == null) {

        } else {
            email = MailDraftboxHelper.getInstance().getMessageById(mailInfo.getMessageId());
            if (email == null) {
                email = MailOutBookHelper.getInstance(null).getMessageById(mailInfo.getMessageId());
            }
        }
        if (email != null) {
            Map<String, Part> parts = new HashMap<String, Part>();
            for (AttachmentBean attach : mailInfo.getAttachmentInfos()) {
                if (attach.isForward()) {
                    parts.put(attach.getFilePath(), null);
                }
            }

            MailReceiver receiver = new MailReceiver((MimeMessage) email);
            receiver.setAttachmentPartMap(parts);
            try {
                receiver.getMailContent();
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (Map.Entry<String, Part> entry : parts.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                try {
                    multipart.addBodyPart((BodyPart) entry.getValue());
                } catch (MessagingException e) {
                    e.printStackTrace();
                }
            }
        } else {
            throw new Exception("没有获取到原邮件");
        }
    }

    /**
     * 添加带图片正文
     *
     * @param html     正文
     * @param mulpart  multipart
     */
    private void addHtmlWithImages(String html, Multipart mulpart) {
        // Each "<img src=" splits the HTML into three parts: the text before it, a reference "<img
        // src=\"cid:imageN\">", and the image file with Content-ID <imageN>. N counts from 1.
        // "A<img …>B" yields text "A", the cid:image1 reference, the image1 file part, and finally
        // "B".
        int count = 0;
        while (html.contains("<img src=")) {
            /* 添加html */
            String text = html.substring(0, html.indexOf("<img src="));
            html = html.substring(html.indexOf("<img src="), html.length());
            // The tag is taken to end at the first '>' after "<img src=".
            String image = html.substring(0, html.indexOf(">") + 1);
            count++;
            try {
                MimeBodyPart textPart = new MimeBodyPart();
                textPart.setContent(text, "text/html;charset=utf-8");
                mulpart.addBodyPart(textPart);
            } catch (MessagingException e) {
                e.printStackTrace();
            }
            /* 添加图片 */
            try {
                String mImage = image.replace("<img src=\"", "");
                String filePath = null;
                // The file path runs from MailReceiver.ICON_PATH to the next double quote, so only
                // images under that path are read from disk.
                if (mImage.contains(MailReceiver.ICON_PATH)) {
                    // 获取图片地址
                    filePath = mImage.substring(mImage
                            .indexOf(MailReceiver.ICON_PATH));
                    filePath = filePath.substring(0, filePath.indexOf("\""));
                }
                MimeBodyPart imgPart = new MimeBodyPart();
                imgPart.setContent("<img src=\"cid:" + "image" + count + "\">", "text/html");
                mulpart.addBodyPart(imgPart);
                imgPart = new MimeBodyPart();
                FileDataSource fds = new FileDataSource(filePath);
                imgPart.setDataHandler(new DataHandler(fds));
                // 设置content-id
                imgPart.setHeader("Content-ID", "<" + "image" + count + ">");
                mulpart.addBodyPart(imgPart);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            // 跳过已处理的图片标签
            html = html.substring(html.indexOf(">") + 1);
        }

        // The text after the last image, or the whole HTML when there is none, becomes the final
        // part.
        try {
            MimeBodyPart textPart = new MimeBodyPart();
            textPart.setContent(html, "text/html;charset=utf-8");
            mulpart.addBodyPart(textPart);
        } catch (MessagingException e) {
            e.printStackTrace();
        }
    }

    public static void saveDraft(MailInfo mailInfo, EmailBean email)
            throws Exception {
        MimeMessage msg = new MimeMessage(EmailStoreModel.getInstance().getSession());

        msg.setFrom(new InternetAddress(mailInfo.getFromAddress()));

        InternetAddress[] address = null;
        // The address lists are split on commas without trimming, and each piece is parsed by
        // InternetAddress. An empty field leaves that recipient type unset.
        if (!StringUtils.isEmpty(email.getTo())) {
            String[] tos = email.getTo().split(",");
            if (tos != null && tos.length > 0) {
                address = new InternetAddress[tos.length];
                for (int i = 0; i < tos.length; i++) {
                    address[i] = new InternetAddress(tos[i]);
                }
            }
            msg.setRecipients(Message.RecipientType.TO, address);
        }

        if (!StringUtils.isEmpty(email.getCc())) {
            String[] cc = email.getCc().split(",");
            if (cc != null && cc.length > 0) {
                address = new InternetAddress[cc.length];
                for (int i = 0; i < cc.length; i++) {
                    address[i] = new InternetAddress(cc[i]);
                }
            }
            msg.setRecipients(Message.RecipientType.CC, address);
        }

        msg.setSubject(email.getSubject());

        //BodyPart
        Multipart mulpart = new MimeMultipart();

        /*正文*/
        MimeBodyPart mailBody = new MimeBodyPart();
        // The HTML body is always the first part, and local attachments follow it in list order.
        mailBody.setContent(email.getContent(), "text/html; charset=utf-8");
        mulpart.addBodyPart(mailBody);

        //原邮件处理
        boolean hasOld = false;
        //附件
        for (int i = 0; i < mailInfo.getAttachmentInfos().size(); i++) {
            MimeBodyPart attach = null;
            AttachmentBean bean = mailInfo.getAttachmentInfos().get(i);

            // Forwarded attachments are not read from disk; they only mark that attachOriginalMail
            // must copy them from the original message.
            if (bean.isForward()) {
                hasOld = true;
            } else {
                FileDataSource fds = new FileDataSource(bean.getFilePath());
                attach = new MimeBodyPart();
                attach.setDataHandler(new DataHandler(fds));
                try {
                    // MimeUtility.encodeText encodes non-ASCII filenames per RFC 2047; on failure
                    // the part keeps no explicit filename.
                    attach.setFileName(MimeUtility.encodeText(fds.getName()));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                mulpart.addBodyPart(attach);
            }
        }


        if (hasOld) {
            attachOriginalMail(mulpart, mailInfo);
        }
        //设置content
        msg.setContent(mulpart);


        //发信时间
        Date sedDate = new Date();
        msg.setSentDate(sedDate);
        // The bean keeps the send time as "yyyy-MM-dd HH:mm:ss" text, alongside the Date set on
        // the message.
        email.setSentdata(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(sedDate));
        //save
        msg.saveChanges();
        // saveChanges updates the headers, including the Message-ID that is read back after the
        // append.
        msg.setFlag(Flags.Flag.DRAFT, true);

        Folder draftFolder = EmailFolderModel.getInstance().getDraftFolder();
        // An open draft folder is closed with expunge and reopened READ_WRITE, so the append
        // always runs on a writable folder.
        if (draftFolder.isOpen()) {
            draftFolder.close(true);
        }
        draftFolder.open(Folder.READ_WRITE);
        draftFolder.appendMessages(new Message[]{msg});
        email.setMessageID(msg.getMessageID());
        email.setSize(MailReceiver.getSize(msg));

        // A size of -1 from MailReceiver.getSize falls back to the body's character count.
        if (email.getSize() == -1) {
            email.setSize(email.getContent().length());
        }
    }

    /**
     * Uses the bean and message left by the most recent successful sendMail in this process; the
     * static fields are shared by all instances.
     */
    public boolean appendPendingMessage(Context context) {

        EmailBean email = pendingBean;
        MimeMessage msg = pendingMessage;
        try {
            if (StringUtils.isEmpty(email.getMessageID())) {
                MailOutBookHelper.getInstance(context).getFolder().appendMessages(new Message[]{msg});
                return true;
            } else {
                email.setSentdata(MailReceiver.getSentData(msg));
                email.setSize(MailReceiver.getSize(msg));
                // The draft's local record is deleted before the sent copy is appended, so a
                // failed append leaves neither.
                DatabaseDraftboxService.getInstance().deleteEmail(MailConfigModel.getUserName(), email);
                MailOutBookHelper.getInstance(context).getFolder().appendMessages(new Message[]{msg});
                return true;
            }

        } catch (javax.mail.MessagingException e) {
            e.printStackTrace();
        }
        // False only when a MessagingException occurs.
        return false;

    }

    /**
     * 邮件发送
     */
    public boolean sendMail(MailInfo mailInfo, EmailBean email, int type) {
        // Returns true once Transport.send succeeds, and false on any MessagingException, which is
        // logged. The type argument is passed through to attachOriginal.
        MimeMessage msg;
        Multipart mulpart;

        try {

            msg = new MimeMessage(EmailStoreModel.getInstance().getSession());

            msg.setFrom(new InternetAddress(mailInfo.getFromAddress()));

            String[] receivers = mailInfo.getReceivers();
            InternetAddress[] address = new InternetAddress[receivers.length];
            for (int i = 0; i < receivers.length; i++) {
                address[i] = new InternetAddress(receivers[i]);
            }
            msg.setRecipients(Message.RecipientType.TO, address);
            String[] cc = mailInfo.getReceiversCc();
            if (cc != null && cc.length > 0) {
                address = new InternetAddress[cc.length];
                for (int i = 0; i < cc.length; i++) {
                    address[i] = new InternetAddress(cc[i]);
                }
                msg.setRecipients(Message.RecipientType.CC, address);
            }

            msg.setSubject(mailInfo.getSubject());

            //发信时间
            Date sedDate = new Date();
            msg.setSentDate(sedDate);

            //邮件正文图片
            String content = mailInfo.getContent();

            // "related" lets the cid references in the body resolve to the image parts in this
            // same multipart.
            mulpart = new MimeMultipart("related");
            // "\r\n" is replaced first so that it becomes one <br> rather than two; "a\r\nb\nc"
            // becomes "a<br>b<br>c".
            content = "<meta http-equiv=Content-Type content=text/html; charset=utf-8>" + content.replace("\r\n", "<br>").replace("\n", "<br>").replace("\r", "<br>");
            addHtmlWithImages(content, mulpart);

            //原邮件处理
            boolean hasOld = false;
            //附件
            for (int i = 0; i < mailInfo.getAttachmentInfos().size(); i++) {
                MimeBodyPart attach = null;
                AttachmentBean bean = mailInfo.getAttachmentInfos().get(i);

                if (bean.isForward()) {
                    hasOld = true;
                } else {
                    FileDataSource fds = new FileDataSource(bean.getFilePath());
                    attach = new MimeBodyPart();
                    attach.setDataHandler(new DataHandler(fds));
                    try {
                        attach.setFileName(MimeUtility.encodeText(fds.getName()));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        LogFileUtil.getInstance().writeTagLog(String.format("messageId = %s ，uid = %s ，Exception = %s ", mailInfo.getMessageId(), mailInfo.getUid(), e.getMessage()), "SendEmail");
                        LogFileUtil.getInstance().writeException(e);
                    }
                    mulpart.addBodyPart(attach);
                }
            }

            // If the forwarded parts cannot be retrieved, the error is logged and the message is
            // sent without them.
            if (hasOld) {
                try {
                    attachOriginal(mulpart, mailInfo, type);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogFileUtil.getInstance().writeTagLog(String.format("messageId = %s ，uid = %s ，Exception = %s ", mailInfo.getMessageId(), mailInfo.getUid(), e.getMessage()), "SendEmail");
                    LogFileUtil.getInstance().writeException(e);
                }
            }

            msg.setContent(mulpart);
            // saveChanges assigns the Message-ID that is copied into the bean below.
            msg.saveChanges();
            LogFileUtil.getInstance().writeTagLog("开始发送", "SendEmail");
            Transport.send(msg);
            LogFileUtil.getInstance().writeTagLog("发送完成", "SendEmail");

            // The caller may pass no bean; a new one is created to carry the Message-ID into
            // appendPendingMessage.
            if (email == null) {
                email = new EmailBean();
            }

            if (StringUtils.isEmpty(email.getMessageID())) {
                email.setMessageID(msg.getMessageID());
            }
            // Each successful send replaces the pending pair, so only the latest message can be
            // appended.
            pendingBean = email;
            pendingMessage = msg;
            return true;
        } catch (MessagingException exp) {
            LogFileUtil.getInstance().writeTagLog(String.format("messageId = %s ，uid = %s ，Exception = %s ", mailInfo.getMessageId(), mailInfo.getUid(), exp.getMessage()), "SendEmail");
            exp.printStackTrace();
        }
        return false;
    }


}
