package com.bramero.emotionpage.emview;

import com.bramero.emotionpage.bean.EmPackage;
import com.bramero.emotionpage.bean.EmojiList;

import java.util.List;

/**
 * Callbacks from the presenter. downloading receives a percentage; failures carry a user-facing
 * message.
 */
public interface IEmview {
    void updatePkg(List<EmPackage> pkgs);

    /**
     * 下载失败
     * @param msg 失败信息
     */
    public void downloadFailure(String msg);

    /**
     * 下载中
     * @param i 百分比
     */
    public void downloading(int i);

    /**
     * 下载成功
     */
    public void downloadSuccess();
    /**
     * 聊天中表情消息刷新
     * @param emojiList 表情对象
     */
    public void updateChatImjioInfo(EmojiList emojiList);
}
