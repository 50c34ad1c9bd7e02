/*
 * Process-wide singleton that resolves phone numbers to names and member ids to HeadNameInfo
 * through WeixinService, caching results in two LinkedHashMaps. A cache miss calls the service;
 * only non-empty names and non-null infos are stored, so failed lookups go to the service again
 * next time. Once the name cache holds more than 200 entries, a miss drops its 50 oldest
 * insertions. clearCache empties both maps.
 */
package com.bramero.vwechat.managecompany.model.impl;

import com.bramero.vwechat.managecompany.bean.HeadNameInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class HeadNameModel {

    private static final HeadNameModel instance = new HeadNameModel();
    private final LinkedHashMap nameCache = new LinkedHashMap();
    private final LinkedHashMap infoCache = new LinkedHashMap();

    private final WeixinService weixinService = new WeixinService();

    public static HeadNameModel getInstance() {
        return instance;
    }

    private HeadNameModel() {
    }

    /**
     * Removes the first 50 keys in insertion order. Keys are copied to a list first because
     * removing from the map while iterating its key set would throw
     * ConcurrentModificationException. Example: 201 entries drop to 151 before the new name is
     * added.
     */
    private synchronized void trimNameCache() {
        Set keySet = nameCache.keySet();
        List list = new ArrayList();
        int i = 0;
        for (Object phone : keySet) {
            list.add(phone);
            if (++i >= 50) break;
        }
        for (Object phone : list) {
            nameCache.remove(phone);
        }
    }

    /**
     * 这里优化一下：200条内不做缓存清理
     */
    public String getNameByPhone(String phone) {
        String name = (String) nameCache.get(phone);
        if (name == null) {
            if (nameCache.size() > 200) {
                trimNameCache();
            }
            name = weixinService.getNameByCorpPhoneNum(phone);
            if (!StringUtils.isEmpty(name)) {
                nameCache.put(phone, name);
            }
        }
        return name;
    }

    public HeadNameInfo getInfoByMemberId(String memberId) {
        HeadNameInfo info = (HeadNameInfo) infoCache.get(memberId);
        if (info == null) {
            if (nameCache.size() > 200) {
                trimNameCache();
            }
            info = weixinService.getNameInfoByMemberId(memberId);
            if (info != null) {
                infoCache.put(memberId, info);
            }
        }
        return info;
    }

    public void clearCache() {
        nameCache.clear();
        infoCache.clear();
    }
}
