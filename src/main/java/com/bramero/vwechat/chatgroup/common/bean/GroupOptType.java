package com.bramero.vwechat.chatgroup.common.bean;

/** 
 * <p>Title: GroupOptType</p> 
 * <p>Description: 群组操作类型</p> 
 */
public interface GroupOptType {
    /**
     * 创建群组
     */
    int CREATE = 1;

    /**
     * 设置群组名称
     */
    int SET_NAME = 2;

    /**
     * 解散群组
     */
    int DISSOLVE = 3;

    /**
     * 添加成员
     */
    int ADD_MEMBER = 4;

    /**
     * 删除成员
     */
    int DELETE_MEMBER = 5;

    /**
     * 设置群头像
     */
    int SET_ICON = 6;

    /**
     * 设置群公告
     */
    int SET_ANNOUNCEMENT = 7;

    /**
     * 删除群聊
     */
    int DELETED = 8;

    /**
     * 恢复群聊
     */
    int RECOVRY = 9;

    /**
     * 部门群组变更
     */
    int MIN_DEPT_GROUP_CHANGED = 10;

    /**
     * 部门群组名称变更
     */
    int MIN_DEPT_GROUP_CHANGE_NAME = 13;

    /**
     * 获取群组信息。 开发人员主要用于需要群组信息时，但本地没有，请求后台
     */
    int GET_GROUP_INFO = 10;

    /**
     * 获取轻量级群组。 开发人员主要用于需要群组信息时，但本地没有，请求后台
     */
    int GET_MIN_GROUP = 11;

    /**
     * 同步群组成员。 用户主要进入群聊后，会触发同步
     */
    int SYNC_GROUP_MEMBER = 12;

    /**
     * 恢复群失败，用户被删除，群组消失
     */
    int RECOVRY_FAILED_BY_JOIN = -3005;


    /**
     * 恢复群失败，群组少于3人，群组消失
     */
    int RECOVRY_FAILED_BY_SIZE_LOW = -3006;

    /**
     * 群组解散，群主恢复已删除群
     */
    int DISSOLVE_BY_SIZE_LOW = -3008;

    /**
     * 群组解散，因删除导致群成员少于3人，不存在产生群聊到条件，群组消失
     */
    int DISSOLVE_BY_DELETE = -3009;

    /**
     * 群组解散，收到群成员已被删除信息
     */
    int DISSOLVE_BY_DELETE_MEMBER = -3010;

    /**
     * 成员已退出，不能操作群
     */
    int DISSOLVE_BY_NO_CREATE = -3007;

    /**
     * 群聊通知
     */
    int OPERATE_UPDATE_INFO = 99;


    /**
     * 群聊通知
     */
    int ADMIN_MESSAGE = 22222;


    /**
     * 面对面建群
     */
    int QR_APPLY_JOIN_GROUP = 14;
}
