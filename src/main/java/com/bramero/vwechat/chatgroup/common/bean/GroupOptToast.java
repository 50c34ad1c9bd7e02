/*
 * Fixed user-facing toast texts, in Chinese, shown when a group is dissolved or when the admin has
 * updated its members.
 */
package com.bramero.vwechat.chatgroup.common.bean;

public interface GroupOptToast {

    String DISSOLVE_BY_EXIT = "退出群组，群组解散";
    String DISSOLVE_BY_UPDATE = "管理员已更新群成员，群组已解散";
    String DISSOLVE_THIS_GROUP = "已解散群组";

    /* 管理员已更新群成员点击查看 */
    String LOOK_UPDATE_OF_MASTER = "管理员已更新群成员点击查看";

}
