/*
 * Builds lists of member icon data (id, name, avatar, role id, phone) for a group and caches them
 * as fastjson JSON in SharedPreferences, keyed by group id followed by role id. Lists come from
 * the local member tables through GroupMemberModel or from a WeixinService lookup. loadCachedIcons
 * and loadIconsWithFallback read the cache first and write it on a miss. cacheAllGroupIcons and
 * refreshGroupIcons fill it ahead of time. computeIconKey turns a list into a file name under
 * DCIM, so the same member data always maps to the same icon file. One shared instance is reached
 * through getInstance.
 */
package com.bramero.vwechat.chatgroup.common.model;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.chatgroup.common.bean.GroupCircleIconBean;
import com.bramero.vwechat.chatgroup.info.bean.GroupMemberInfoBean;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupIconModel {
    /**
     * Resolved once, when the single instance is constructed.
     */
    private final String dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();

    /**
     * Only the directory is created here; the returned File is just a path and may not exist yet.
     */
    private File getIconFile(List<GroupCircleIconBean> iconBeans) {
        File dir = new File(dcimPath + File.separator + "app/group_icon");
        if (!dir.exists()) dir.mkdirs();
        String key = computeIconKey(iconBeans);
        return new File(dir, key);
    }

    private List<GroupCircleIconBean> buildGroupIcons(String groupId, String roleId) {
        List<GroupCircleIconBean> beans = new ArrayList<>();
        List<GroupMemberInfoBean> members = new GroupMemberModel().queryMembersInGroup(groupId, roleId);
        for (GroupMemberInfoBean member : members) {
            beans.add(new GroupCircleIconBean(member.getMemberId(),
                    member.getMemberName(), member.getAvatar(), roleId, member.getTelNum()));
        }
        return beans;
    }

    private List<GroupCircleIconBean> fetchGroupIconsFromServer(String groupId, String roleId) {
        List<GroupCircleIconBean> beans = new ArrayList<>();
        try {
            // groupId may hold several comma-separated ids. An exception is passed on to the
            // caller, so a failed lookup is not stored as an empty list.
            ArrayList<String> ids = new ArrayList<>(Arrays.asList(groupId.split(",")));
            List<WeixinInfo> members = new WeixinService().getGroupMemberByIds(ids);
            for (WeixinInfo info : members) {
                beans.add(new GroupCircleIconBean(info.getId(), info.getMemberName(),
                        info.getAvatar(), roleId, info.getTelNum()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return beans;
    }

    public static GroupIconModel getInstance() {
        return GroupIconModelHolder.instance;
    }

    /**
     * The name is the decimal text of the JSON string's hashCode, so it may start with a minus
     * sign. Lists that serialize to equal JSON share a name, and a change in any field, or in
     * member order, gives a new name.
     */
    public String computeIconKey(List<GroupCircleIconBean> beans) {
        return String.valueOf(JSON.toJSONString(beans).hashCode());
    }

    /**
     * A null list gives null and does not touch the disk.
     */
    public File findIconFile(List<GroupCircleIconBean> beans) {
        return beans == null ? null : getIconFile(beans);
    }

    /**
     * A stored list is returned as parsed. A missing, empty or unparsable entry falls through to a
     * database build, which overwrites the entry. An empty build is still stored as "[]", and
     * later calls return that empty list without querying again.
     */
    public List<GroupCircleIconBean> loadCachedIcons(String groupId, String roleId) {
        SharedPreferences prefs = getPreferences();
        String key = groupId + roleId;
        String json = prefs.getString(key, null);
        if (StringUtils.isNotEmpty(json)) {
            try {
                return JSON.parseArray(json, GroupCircleIconBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 没有可用缓存，从数据库构建
        List<GroupCircleIconBean> beans = buildGroupIcons(groupId, roleId);
        prefs.edit().putString(key, JSON.toJSONString(beans)).apply();
        return beans;
    }

    /**
     * Unlike loadCachedIcons, a miss is filled from the server. If that lookup throws, the catch
     * below stores nothing and the method returns null. A cache hit returns early from inside the
     * try.
     */
    public List<GroupCircleIconBean> loadIconsWithFallback(String groupId, String roleId) {
        List<GroupCircleIconBean> result = null;
        SharedPreferences prefs = getPreferences();
        String key = groupId + roleId;
        String json = prefs.getString(key, null);
        try {
            if (StringUtils.isNotEmpty(json)) {
                try {
                    return JSON.parseArray(json, GroupCircleIconBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            result = fetchGroupIconsFromServer(groupId, roleId);
            getPreferences().edit().putString(groupId + roleId, JSON.toJSONString(result)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private GroupIconModel() {
    }

    /** 持有GroupIconModel的单例 */
    private static class GroupIconModelHolder {
        /**
         * Created when the holder class is first loaded, which is the first getInstance call; JVM
         * class initialization makes this happen once even across threads.
         */
        public static GroupIconModel instance = new GroupIconModel();
    }

    /**
     * 获取缓存群头像信息的SharedPreferences
     *
     * @return SharedPreferences对象
     */
    private SharedPreferences getPreferences() {
        // The file name is the class name plus LoginUtil.getLN(), passed through checkToOle. Each
        // distinct getLN value therefore reads and writes a separate cache.
        SharedPreferences sp = VWeChatApplication.getApplication()
                .getSharedPreferences(VWeChatApplication.getInstance()
                        .checkToOle(getClass().getName() + LoginUtil.getLN()), Activity.MODE_PRIVATE);
        return sp;
    }

    /**
     * 按团队和角色缓存所有群成员头像信息
     */
    public void cacheAllGroupIcons() {
        // Rebuilds every group's entry from one query and groups the rows by group id plus role
        // id. For example, rows (g1,r1,A), (g1,r1,B) and (g2,r1,C) give "g1r1" → [A,B] and "g2r1"
        // → [C].
        List<GroupMemberInfoBean> members = new GroupMemberModel().queryAllGroupMembers();
        if (members == null || members.isEmpty()) return;
        Map<String, List<GroupCircleIconBean>> cacheMap = new HashMap<>();
        String groupRoleKey;
        List<GroupCircleIconBean> groupIcons;
        for (GroupMemberInfoBean memberInfoBean : members) {
            groupRoleKey = memberInfoBean.getGroupId() + memberInfoBean.getRoleId();
            groupIcons = cacheMap.get(groupRoleKey);
            if (groupIcons == null) cacheMap.put(groupRoleKey, groupIcons = new ArrayList<>());
            groupIcons.add(new GroupCircleIconBean(memberInfoBean.getMemberId(),
                    memberInfoBean.getMemberName(), memberInfoBean.getAvatar(),
                    memberInfoBean.getRoleId(), memberInfoBean.getTelNum()));
        }
        // All entries go through one editor and a single apply. Entries whose keys have no rows in
        // this query are left unchanged.
        SharedPreferences.Editor editor = getPreferences().edit();
        for (Map.Entry<String, List<GroupCircleIconBean>> entry : cacheMap.entrySet()) {
            editor.putString(entry.getKey(), JSON.toJSONString(entry.getValue()));
        }
        editor.apply();
    }

    /**
     * 刷新单个团队的缓存
     *
     * @param groupId  团队Id
     * @param deptId   角色Id
     */
    public void refreshGroupIcons(String groupId, String deptId) {
        // Here the second argument fills the role id slot, so the entry is written under groupId +
        // deptId. That is the same key the load methods use with a role id.
        List<GroupCircleIconBean> result = buildGroupIcons(groupId, deptId);
        if (result == null) return;
        getPreferences().edit().putString(groupId + deptId, JSON.toJSONString(result)).apply();
    }
}
