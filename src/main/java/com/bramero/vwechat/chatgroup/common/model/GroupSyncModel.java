/*
 * Applies group data reported by the server to the local group table on a background thread. A new
 * group is inserted only if it is newer than the sync time saved under a prefix plus the group id.
 * An existing group is changed only when the incoming server time is later. saveSyncTime writes
 * those prefix-keyed times to a preferences file shared by all logins.
 */
package com.bramero.vwechat.chatgroup.common.model;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;

import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.db.GroupDataBase;
import com.bramero.vwechat.netty.model.TaskGroup;
import com.rennodor.utils.StringUtils;

/**
 * 团队同步业务类
 */
public class GroupSyncModel {
    /**
     * 把服务器反馈的团队同步到本地
     *
     * @param taskGroup 同步时反馈对象
     * @param prefix    标识前缀
     * @param time      服务器时间
     */
    public static void syncGroup(TaskGroup taskGroup, String prefix, long time
    ) {
        // The bean is built on the caller's thread. The lookup and the writes run on a new thread
        // each call, so several calls may finish in any order.
        final GroupBean bean = new GroupBean(taskGroup, prefix, time);
        new Thread(new Runnable() {

            @Override
            public void run() {
                GroupBean groupBean =
                        GroupDataBase.getGroup(bean.getRoleId(), bean.getGroupId());
                // The local row is looked up by role id and group id.
                if (groupBean == null) {
                    try {
                        // 保存的同步时间早于本次时间时才入库
                        if (getSyncPreferences().getLong(prefix + bean.getGroupId(), 0) < time)
                            GroupDataBase.insertGroup(bean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Equal or older server times leave the row untouched.
                    if (groupBean.getServerTime() < bean.getServerTime()) {
                        // With an unchanged member list, only name, avatar and server time are
                        // updated in place.
                        if(groupBean.getGroupMembers().equals(bean.getGroupMembers())){
                            ContentValues values = new ContentValues();
                            values.put("groupName", bean.getGroupName());
                            values.put("avatar", bean.getAvatar());
                            values.put("serverTime", bean.getServerTime());
                            GroupDataBase.updateGroup(bean.getGroupId(), bean.getRoleId(), values);
                        }else {
                            // A changed member list deletes the row. It is inserted again only
                            // when the new list has more than two comma-separated ids. For
                            // example, "a,b,c" gives 3 and is reinserted, while "a,b" gives 2 and
                            // stays deleted.
                            GroupDataBase.deleteGroup(bean);
                            if(StringUtils.isNotEmpty(bean.getGroupMembers())
                                    && bean.getGroupMembers().split(",").length>2){
                                GroupDataBase.insertGroup(bean);
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * 获取保存同步时间的SharedPreferences
     *
     * @return SharedPreferences
     */
    private static SharedPreferences getSyncPreferences() {
        // The file name comes only from the class name through checkToOle, so every login shares
        // it.
        SharedPreferences preferences = VWeChatApplication.getApplication().getSharedPreferences(
                VWeChatApplication.getInstance().checkToOle(GroupSyncModel.class.getName()), Activity.MODE_PRIVATE);
        return preferences;
    }

    /**
     * 保存团队的同步服务器时间。
     *
     * @param time   服务器时间
     * @param prefix 标识前缀
     * @param groupId 团队Id
     */
    public static void saveSyncTime(long time, String prefix, long groupId) {
        try {
            // The key is the prefix followed by the group id as decimal text. For example, prefix
            // "t" and id 42 give "t42", the key syncGroup checks before inserting a new group.
            getSyncPreferences().edit().putLong(prefix + groupId, time).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
