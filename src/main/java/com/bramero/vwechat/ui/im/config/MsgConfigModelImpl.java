/*
 * Stores the pinned chat ids for each logged-in member as one preferences string in List toString
 * form, such as "[12, 34]", and parses it back on every read. setTop writes only when membership
 * changes. Both methods treat a missing preferences object as unpinned.
 */
package com.bramero.vwechat.ui.im.config;

import android.content.SharedPreferences;

import com.bramero.vwechat.LoginUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MsgConfigModelImpl implements MsgConfigModel {

    private final SharedPreferences prefs;

    public MsgConfigModelImpl(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Parses the stored string: "-1" (the default) or "" gives an empty list; "[12, 34]" loses its
     * brackets and splits on ", " into 12 and 34; a single id is trimmed.
     */
    private List parseIdList(String raw) {
        List ids = new ArrayList<>();
        if (raw.isEmpty()) {
            return ids;
        }
        // 去掉[]
        if (raw.startsWith("[")) {
            raw = raw.substring(1, raw.length() - 1);
        }
        if ("-1".equals(raw)) {
            return ids;
        }
        if (!raw.contains(", ")) {
            ids.add(0, raw.trim());
        } else {
            // 去掉空格
            Collections.addAll(ids, raw.split(", "));
        }
        return ids;
    }

    @Override
    public void setTop(boolean top, String taskId) {
        if (prefs == null)
            return;
        String memberId = LoginUtil.getMemberID();
        List topIds = parseIdList(prefs.getString(memberId, "-1"));
        // Adding an id already present, or removing an absent one, writes nothing.
        if (top && !topIds.contains(taskId)) {
            topIds.add(taskId);
            prefs.edit().putString(memberId, topIds.toString()).apply();
        } else if (!top && topIds.contains(taskId)) {
            topIds.remove(taskId);
            prefs.edit().putString(memberId, topIds.toString()).apply();
        }
    }

    @Override
    public boolean isTop(String userId) {
        if (prefs == null)
            return false;
        String stringSet = prefs.getString(LoginUtil.getMemberID(), "-1");
        return parseIdList(stringSet).contains(userId);
    }

}
