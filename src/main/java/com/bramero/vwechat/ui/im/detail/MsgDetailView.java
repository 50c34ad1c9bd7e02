/*
 * Callbacks and accessors the presenter needs from the detail screen: chat identity and type, a
 * context and handler, and hooks for group, send-status and broadcast updates.
 */
package com.bramero.vwechat.ui.im.detail;

import android.content.Intent;
import android.os.Handler;

import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;

public interface MsgDetailView {
    void showEmptyGroup();

    void updateSentStatus(int position);

    void onGroupRequestFailed(int code, GroupBean group);

    String getChatId();

    String getChatTarget();

    MsgDetailActivity getContext();

    Handler getHandler();

    String getType();

    void showGroupDetail();

    void onMembersChanged(int id, String groupName);

    void onBroadcastIntent(Intent intent);
}
