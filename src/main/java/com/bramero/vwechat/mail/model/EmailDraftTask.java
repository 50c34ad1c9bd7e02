/*
 * Saves a composed mail as a draft on a worker thread. It first uploads the draft through
 * HttpUtil.saveDraft and, when the bean then has a message ID, reads the content, attachments and
 * sizes back from the server copy. If any step throws, it fills those fields from MailInfo instead
 * and picks a message ID locally. Either way it deletes the original draft being replaced and
 * stores the new one in the local draft database. It then broadcasts ACTION_ADD_DRAFTBOX with the
 * draft's ID and shows a notification for six seconds. The static currentMessageId is set by the
 * constructor and cleared once the draft is stored.
 */
package com.bramero.vwechat.mail.model;

import android.content.Intent;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.mail.bean.AttachmentBean;
import com.bramero.vwechat.mail.bean.EmailBean;
import com.bramero.vwechat.mail.bean.MailInfo;
import com.bramero.vwechat.mail.db.DatabaseDraftboxService;
import com.bramero.vwechat.mail.service.MailDraftboxHelper;
import com.bramero.vwechat.mail.service.MailReceiver;
import com.bramero.vwechat.mail.utils.HttpUtil;
import com.bramero.vwechat.mail.utils.NotificationUtil;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.rennodor.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

public class EmailDraftTask extends Thread {

    // 当前正在保存的草稿所替换的原邮件 messageId
    public static String currentMessageId;

    private MailInfo mailInfo;

    private EmailBean draftBean;

    /**
     * This is the draft being replaced. It is deleted after the new draft is stored, and its
     * message ID is reused when the server save fails.
     */
    public EmailBean originalBean;

    public EmailDraftTask(MailInfo mailInfo, EmailBean draftBean, EmailBean originalBean) {
        this.mailInfo = mailInfo;
        this.draftBean = draftBean;
        this.originalBean = originalBean;
        // The field is static, so constructing a later task overwrites the value left by an
        // earlier one. An empty string means there is no original draft.
        currentMessageId = originalBean == null ? "" : originalBean.getMessageID();
    }

    @Override
    public void run() {
        try {
            HttpUtil.saveDraft(mailInfo, draftBean);
            if (StringUtils.isNotEmpty(draftBean.getMessageID())) {
                Message message = MailDraftboxHelper.getInstance().getMessageById(draftBean.getMessageID());
                MailReceiver receiver = new MailReceiver((MimeMessage) message);
                // Failures while parsing the content or attachments are only printed, so the size
                // and size list are still copied from the server copy.
                try {
                    draftBean.setContent(receiver.getMailContent());
                    draftBean.setAttachments(receiver.getAttachments());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                draftBean.setSize(receiver.getSize());
                draftBean.setSizeList(receiver.getSizeList());
            }
        } catch (Exception e) {
            
            LogFileUtil.getInstance().writeException(e);
            // This is the fallback path, taken when the server save or the readback failed. A size
            // that is not positive starts from the body length. For example, a 120-character body
            // with attachments of 2000 and 500 bytes ends at 2620.
            if (draftBean.getSize() <= 0) {
                draftBean.setSize(draftBean.getContent().length());
            }

            if (mailInfo.getAttachmentInfos() != null && !mailInfo.getAttachmentInfos().isEmpty()) {
                List<AttachmentBean> attachmentInfos = mailInfo.getAttachmentInfos();
                ArrayList<String> attachmentDirs = new ArrayList<String>(attachmentInfos.size());
                ArrayList<Long> sizeList = new ArrayList<Long>(attachmentInfos.size());
                for (AttachmentBean attachment : attachmentInfos) {
                    sizeList.add(attachment.getFileSize());
                    // Forwarded attachments keep their existing file path. Every other attachment
                    // stores the path returned by toLocalAttachment.
                    if (attachment.isForward()) {
                        attachmentDirs.add(attachment.getFilePath());
                    } else {
                        attachmentDirs.add(attachment.toLocalAttachment());
                    }
                    draftBean.setSize((int) (draftBean.getSize() + attachment.getFileSize()));
                }
                draftBean.setAttachments(attachmentDirs);
                draftBean.setSizeList(sizeList);
            }
            draftBean.setSentdata(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
            // On failure the message ID comes from the first non-empty source in this order: the
            // original draft's ID, MailInfo's message ID, its UID, and finally a random UUID. The
            // local row therefore gets a non-empty key.
            if (originalBean != null) {
                draftBean.setMessageID(originalBean.getMessageID());
            }
            if (StringUtils.isEmpty(draftBean.getMessageID())) {
                if (StringUtils.isNotEmpty(mailInfo.getMessageId())) {
                    draftBean.setMessageID(mailInfo.getMessageId());
                } else if (StringUtils.isNotEmpty(mailInfo.getUid())) {
                    draftBean.setMessageID(mailInfo.getUid());
                } else {
                    draftBean.setMessageID(UUID.randomUUID().toString());
                }
            }
        }
        
        // The delete runs synchronously on this thread. The old draft is therefore gone before the
        // new row is inserted and before the broadcast goes out.
        if (originalBean != null) {
            new EmailDraftDeleteTask(originalBean).run();
        }
        DatabaseDraftboxService.getInstance().insertEmail(MailConfigModel.getUserName(), draftBean);
        Intent intent = new Intent("com.bramero.vwechat.mail.constant.ACTION_ADD_DRAFTBOX");
        intent.putExtra("type_flage_email_uid", draftBean.getMessageID());
        VWeChatApplication.getApplication().sendBroadcast(intent);
        currentMessageId = null;
        
        // The six-second sleep keeps this thread busy so the success notification stays visible
        // before it is cancelled. An interrupt is only logged, and by then the draft is already
        // stored.
        try {
            NotificationUtil.showNotification(VWeChatApplication.getApplication(), "邮件成功保存到草稿箱!");
            Thread.sleep(6000);
            NotificationUtil.cancelNotification(R.drawable.icon_v);
        } catch (InterruptedException e) {
            LogFileUtil.getInstance().writeException(e);
        }
    }

}
