/*
 * Caches a role-authority number for each company for the logged-in account, in a map backed by
 * per-account SharedPreferences. getRoleAuth reads the map and falls back to the stored value,
 * defaulting to 0, which it then caches. refreshRoles empties the map, wipes the stored values and
 * rewrites them from WeixinService.getRoles.
 */
package com.bramero.vwechat.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoleAuthModel {
    /**
     * 单例
     *
     * @return
     */
    public static RoleAuthModel getInstance() {
        return RoleAuthModelHolder.INSTANCE;
    }

    private RoleAuthModel() {

    }

    /**
     * 角色权限缓存，key为企业id
     */
    private final Map<String, Integer> roleAuths = new HashMap<>();

    /**
     * 获取存储对象SharedPreferences
     *
     * @return
     */
    private SharedPreferences getPreferences() {
        return VWeChatApplication.getApplication().getSharedPreferences(VWeChatApplication.getInstance().checkToOle
                (this.getClass().getName() + LoginUtil.getLN()), Context.MODE_PRIVATE);
    }

    /**
     * 读取记录
     */
    private int loadRoleAuth(String corpId) {
        // A company with nothing stored gets 0, which is cached too, so later calls skip
        // preferences.
        int roleAuth = getPreferences().getInt(corpId, 0);
        roleAuths.put(corpId, roleAuth);
        return roleAuth;
    }

    /**
     * 存储权限数据
     */
    private void saveRoles() {
        SharedPreferences preferences = getPreferences();
        SharedPreferences.Editor edit = preferences.edit();
        // Every stored value is wiped before the fresh role list is written.
        edit.clear().apply();
        WeixinService weixinService = new WeixinService();
        List<WeixinInfo> weixins = weixinService.getRoles();
        if (weixins == null) {
            return;
        }
        for (WeixinInfo weixinInfo : weixins) {
            // When the list has several entries for one company, the highest roleAuth wins. For
            // example, entries 2 then 5 store 5, and entries 5 then 2 also leave 5.
            if (roleAuths.get(weixinInfo.getCorpId()) == null || roleAuths.get(weixinInfo
                    .getCorpId()) < weixinInfo.getRoleAuth()) {
                edit.putInt(weixinInfo.getCorpId(), weixinInfo.getRoleAuth()).
                        apply();
                roleAuths.put(weixinInfo.getCorpId(), weixinInfo.getRoleAuth());
            }
        }

    }

    public int getRoleAuth(String corpId) {
        Integer integer = roleAuths.get(corpId);
        // getRoleType returns the same value.
        return integer == null ? loadRoleAuth(corpId) : integer;
    }

    /**
     * 重新获取
     */
    public int getRoleType(String corpId) {
        return getRoleAuth(corpId);
    }

    public void refreshRoles() {
        // The map is emptied first so saveRoles compares only against entries from this refresh.
        roleAuths.clear();
        saveRoles();
    }


    /**
     * 单例持有类, 懒加载
     */
    private static class RoleAuthModelHolder {
        /**
         * The holder class is initialised on the first getInstance call.
         */
        static RoleAuthModel INSTANCE = new RoleAuthModel();
    }
}
