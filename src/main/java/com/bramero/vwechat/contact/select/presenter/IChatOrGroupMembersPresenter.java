package com.bramero.vwechat.contact.select.presenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Contract for a member-selection presenter: filter the shown members by key, load them from
 * comma-separated ids, or rebuild them from added and deleted ids.
 */
public interface IChatOrGroupMembersPresenter {
    /**
     * 选择群成员过滤查询群成员列表
     * @param key
     */
    public void  filterMembers(String key);

    /**
     * 根据逗号分隔的成员ID加载成员列表
     */
    void loadMembersByIds(String ids);

    void refreshMembers(ArrayList addIds,List deleteIds);
}
