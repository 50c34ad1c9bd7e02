package com.bramero.vwechat.mail.model;

import android.content.Intent;

import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.mail.bean.EmailBean;
import com.bramero.vwechat.mail.bean.MailConfig;
import com.bramero.vwechat.mail.db.DatabaseDraftboxService;
import com.bramero.vwechat.mail.fragment.MailDraftboxFragment;
import com.bramero.vwechat.mail.service.MailDraftboxHelper;
import com.bramero.vwechat.netty.util.LogFileUtil;

/**
 * Deletes a draft from the server draft folder and the local databases (the old store and, for a
 * draft opened from the drafts list, its row there and its server copy by UID), then broadcasts
 * ACTION_SEND with its message ID. A null draft does nothing.
 */
public class EmailDraftDeleteTask extends Thread {
    private EmailBean draft;

    EmailDraftDeleteTask(EmailBean draft) {
        this.draft = draft;
    }

    @Override
    public void run() {
        if (draft != null) {
            try {
                // A server failure is only logged, so the local row is still deleted and the
                // broadcast still sent.
                MailDraftboxHelper.getInstance().deleteMessage(draft.getMessageID());
            } catch (Exception e) {
                LogFileUtil.getInstance().writeException(e);
            }
            DatabaseDraftboxService.getInstance().deleteEmail(MailConfigModel.getUserName(), draft);
            if (draft.getUid() != null) {
                MailConfig config = MailConfigModel.getMailConfig();
                MailDraftboxFragment.deleteEmail(Long.parseLong(draft.getUid()), config.getReceiveadderss(),
                        Integer.parseInt(config.getReceiveport()), MailConfigModel.getUserName(),
                        MailConfigModel.getPassword(), MailConfigModel.isReceiveSsl(), null);
            }
            
            Intent intent = new Intent("com.bramero.vwechat.mail.constant.ACTION_SEND");
            intent.putExtra("type_flage_email_uid", draft.getMessageID());
            VWeChatApplication.getApplication().sendBroadcast(intent);
        }
    }
}
