/*
 * Stores a most-recent-first list of search strings as a JSON array in SharedPreferences under the
 * given key. addRecord reads the list through loadHistory, moves the record to the front, trims
 * the list to maxSize and writes it back. loadHistory returns an empty list when nothing is stored
 * or parsing fails.
 */
package com.bramero.vwechat.common.search;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryModel {

    private final String key;
    private int maxSize = 10;

    public SearchHistoryModel(String key) {
        this.key = key;
    }

    @NonNull
    private SharedPreferences getPreferences() {
        // The preferences file name is this class name joined with LoginUtil.getLN(), passed
        // through checkToOle.
        return VWeChatApplication.getApplication().getSharedPreferences(VWeChatApplication.getInstance()
                .checkToOle(getClass().getName() + LoginUtil.getLN()), Context.MODE_PRIVATE);
    }

    /**
     * 确保添加成功后可容纳的最大数量
     */
    private void trimToMaxSize(List<String> l) {
        // With maxSize 10 and 12 entries, the entries at indexes 10 and 11 are collected and
        // removed; addRecord removes duplicates first, so removing by equality drops only those
        // tail entries.
        if (l == null || l.size() <= maxSize) {
            return;
        }

        List<String> remove = new ArrayList<>();

        for (int i = maxSize; i < l.size() ; i++) {
            remove.add(l.get(i));
        }

        l.removeAll(remove);
    }

    public List<String> loadHistory(){
        try {
            String s = getPreferences().getString(key, null);
            if (s != null) {
                return JSON.parseArray(s, String.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public void addRecord(String record) {
        if (StringUtils.isEmpty(record)) return;
        List<String> list = loadHistory();
        // Removing the old copy first moves a repeated search to the front: [a, b] plus b gives
        // [b, a].
        list.remove(record);
        list.add(0, record);
        trimToMaxSize(list);
        // apply() writes to disk in the background, but later reads in this process see the new
        // value at once.
        getPreferences().edit().putString(key, JSON.toJSONString(list)).apply();
    }
}
