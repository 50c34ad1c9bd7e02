/*
 * Stores per-account settings for background contact updates in SharedPreferences: the pending
 * update count, the largest count a silent update may handle, and whether background updates are
 * on.
 */
package com.bramero.vwechat.addressbook.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;

public class UpdateBackgroundModel {

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * makes that thread-safe.
     */
    private static class UpdateBackgroundModelHolder {
        private static final UpdateBackgroundModel instance = new UpdateBackgroundModel();
    }

    public static UpdateBackgroundModel getInstance() {
        return UpdateBackgroundModelHolder.instance;
    }

    private final String countKey = "key_update_count";

    /**
     * 控制后台刷新多少条内容一下
     */
    private final String silentLimitKey = "key_update_silent_limit";

    /**
     * 通讯录后台弹出红点
     */
    private final String backgroundKey = "key_update_background";

    private UpdateBackgroundModel() {
    }

    private SharedPreferences getPrefs() {
        // The file name joins this class name with LoginUtil.getLN(), passed through checkToOle,
        // so each login keeps its own values.
        return VWeChatApplication.getApplication().getSharedPreferences(VWeChatApplication.getInstance().checkToOle(getClass().getName() + LoginUtil.getLN()), Context.MODE_PRIVATE);
    }

    private int getUpdateCount() {
        return getPrefs().getInt(countKey, 0);
    }

    public int getSilentLimit() {
        // Defaults to 500 until a limit is set.
        return getPrefs().getInt(silentLimitKey, 500);
    }

    public boolean canSilentUpdate() {
        int updateCount = getUpdateCount();
        // True only for 1 to limit pending updates; with the default 500, a count of 0 or 501
        // gives false.
        return updateCount > 0 && updateCount <= UpdateBackgroundModel.getInstance().getSilentLimit();
    }

    public boolean isBackgroundUpdateEnabled() {
        return getPrefs().getBoolean(backgroundKey, true);
    }

    public void setBackgroundUpdateEnabled(boolean value) {
        getPrefs().edit().putBoolean(backgroundKey, value).apply();
    }

    public void setUpdateCount(int count) {
        getPrefs().edit().putInt(countKey, count).apply();
    }

    public void setSilentLimit(int limit) {
        // Non-positive limits are ignored, and the stored or default value stays.
        if (limit > 0) {
            getPrefs().edit().putInt(silentLimitKey, limit).apply();
        }
    }

}
