package com.bramero.vwechat.ui.im.model;

/**
 * 单聊跟群聊的type值
 *
 */
public interface IMType {

    int DEFAULT = 0;

    /** 单聊*/
    int SINGLE = 1;

    /** 群聊*/
    /** 临时聊天室*/
    int GROUP_TEMP = 2;
    /** 固定联络组*/
    int GROUP_FIXED = 3;
    /** 主动加入部门聊天*/
    int GROUP_DEPT = 3;
    /** 创建的讨论组*/
    int GROUP_CREATE = 4;
    /** 被动加入群（动态类）*/
    int GROUP_JOIN = 5;

    /** 工作组-邮件通知*/
    int GROUP_EMAIL = 16;
}
