package com.bramero.vwechat.mail.emailnotify.model;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatEntity;

import java.util.List;

/**
 * The mail notices of the user (each names its mail account), kept as messages of their own list
 * in the chat database.
 */
public class EmailNotifysModel implements IEmailNotifysModel {

    private MessageManager messages() {
        return MessageManager.getInstance(VWeChatApplication.getApplication());
    }

    @Override
    public List<ChatEntity> getEmailNotifies(String listId, int pageSize, int page) {
        return messages().getDetailInfos(listId, LoginUtil.getMemberID(), page, pageSize);
    }

    @Override
    public boolean deleteNotify(ChatEntity entity) {
        return messages().deleteEmailNotify(entity) > 0;
    }

    @Override
    public void markRead() {
        messages().readEmailNotify(EmailNotifyUtilModel.getInstance().getListId());
    }
}
