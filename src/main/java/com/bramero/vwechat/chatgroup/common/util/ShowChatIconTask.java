/*
 * Chat-list variant of ShowIconTask: it uses the entry's bk field as the avatar URL and its login
 * number as the role id. When the cached member icons are empty, it queries them by the entry's
 * reserve value.
 */
package com.bramero.vwechat.chatgroup.common.util;

import android.widget.ImageView;

import com.bramero.vwechat.chatgroup.common.model.GroupIconModel;
import com.bramero.vwechat.ui.im.model.ChatListInfo;

import java.util.List;

/**
 * 会话列表中的群图标，本地缓存为空时按会话保留字段查询成员图标
 */
class ShowChatIconTask extends ShowIconTask {
    private final String reserveValue;

    ShowChatIconTask(String groupId, ImageView imageView, ChatListInfo chatListInfo) {
        super(groupId, imageView, chatListInfo.getBkField(), chatListInfo.getLoginNum());
        this.reserveValue = chatListInfo.getReserve1();
    }

    @Override
    protected List queryIconBeans() {
        // Any exception yields null, which loadIconBeans treats like an empty result.
        try {
            return GroupIconModel.getInstance().loadIconsWithFallback(reserveValue, roleId);
        } catch (Exception e) {

        }
        return null;
    }
}
