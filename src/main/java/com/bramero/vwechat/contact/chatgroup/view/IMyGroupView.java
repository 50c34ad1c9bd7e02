/*
 * Screen-side calls for showing the group list, setting the toolbar title and revealing the right
 * button.
 */
package com.bramero.vwechat.contact.chatgroup.view;

import com.bramero.vwechat.network.view.IActivity;

import java.util.List;

/**
 * @description:我的群聊入口显示列表
 */
public interface IMyGroupView extends IActivity {
    void showGroups(List groups);

    void setToolbarTitle(String title);

    void showRightButton();
}
