/*
 * Screen contract for group chat settings: the presenter pushes the title, group name, member
 * list, pin state and close requests through it.
 */
package com.bramero.vwechat.ui.im.config;

import com.bramero.vwechat.network.view.IActivity;
import com.bramero.vwechat.network.view.RequestView;

import java.util.List;

public interface MsgConfigGroupView extends IActivity, RequestView {
    void setMsgNotifyChecked(boolean top);

    void setTitle(String format);


    void showMembers(List i, boolean equals);

    void closeView();

    void setGroupName(String senderName);


}
