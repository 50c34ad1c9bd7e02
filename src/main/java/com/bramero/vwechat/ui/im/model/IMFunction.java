/*
 * Defines consecutive integer codes for chat functions, each constant built from the one before
 * it, so EXPRESSION is 0, CARD is 5 and SPEECH is 9.
 */
package com.bramero.vwechat.ui.im.model;

/**
 * Inserting a constant mid-chain renumbers every later code, while appending after SPEECH keeps
 * all existing values unchanged.
 */
public interface IMFunction {
    /**
     * 表情
     */
    int EXPRESSION = 0;
    /**
     * 图片
     */
    int IMAGE = EXPRESSION + 1;
    /**
     * 位置
     */
    int LOCATION = IMAGE + 1;
    /**
     * 视频
     */
    int VIDEO = LOCATION + 1;
    /**
     * 文件
     */
    int FILE = VIDEO + 1;

    /**
     * 名片
     */
    int CARD = FILE + 1;

    /**
     * 商务电话<br/>
     * 即时会话独有功能
     */
    int CALL_IP = CARD + 1;

    /**
     * 电话会议<br/>
     * 群组独有功能
     */
    int CALL_MEETING = CALL_IP + 1;
    /**
     * 阅后即焚
     */
    int FIRE_BY_READ = CALL_MEETING + 1;
    /**
     * 语音输入
     */
    int SPEECH = FIRE_BY_READ + 1;
}
