package com.bramero.vwechat.contact.select.presenter;

import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;

/**
 * Contract for picking a forward target: search and list groups, list group chats, and open a chat
 * or group with the content to forward.
 */
public interface ISelectCahtOrGroupPresenter {
    void search(String key);

    void loadChatGroups();

    void forwardToGroup(GroupBean groupBean, ChatEntity forwardContent);

    void forwardToChat(ChatListInfo chat, ChatEntity forwardContent);

    void loadAllGroups();
}
