/*
 * Callbacks the settings presenter uses to show the group name, rename access and pin state.
 */
package com.bramero.vwechat.chatgroup.chatdetial.view;

import com.bramero.vwechat.network.view.IActivity;

public interface ChatSettingView extends IActivity {
    void disableGroupNameClick();
    void setTopChatChecked(boolean topChatChanged);
    void setGroupName(String groupName);
}
