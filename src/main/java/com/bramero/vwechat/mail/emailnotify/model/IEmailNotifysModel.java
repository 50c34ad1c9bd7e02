/*
 * Contract for reading by page, deleting, and marking as read the mail notices stored as messages
 * of a list.
 */
package com.bramero.vwechat.mail.emailnotify.model;

import com.bramero.vwechat.ui.im.model.ChatEntity;

import java.util.List;

public interface IEmailNotifysModel {

    /** page is 1-based; newest first. */
    List<ChatEntity> getEmailNotifies(String listId, int pageSize, int page);

    boolean deleteNotify(ChatEntity entity);

    void markRead();
}
