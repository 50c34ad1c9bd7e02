/*
 * The methods ScreenChatPresenterImpl uses to drive the chat detail pane, on top of IActivity.
 */
package com.bramero.vwechat.screenpopup.view;

import com.bramero.vwechat.network.view.IActivity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;

import java.util.List;

/**
 * ScreenChatFragment implements this. Its setters ignore calls before the view exists, but
 * getInputText does not.
 */
public interface ScreenChatView extends IActivity {
    /**
     * 设置会话名称
     */
    void setName(String name);

    /**
     * 聊天已经选中
     */
    void onChatSelected(ChatListInfo chat);

    /**
     * 显示未读消息条数
     */
    void setCount(String num);

    /**
     * 获取当前输入框的文本
     */
    String getInputText();

    /**
     * 显示消息的时间
     */
    void setTime(String time);

    /**
     * 显示消息列表
     */
    void showMessages(List messages);
}
