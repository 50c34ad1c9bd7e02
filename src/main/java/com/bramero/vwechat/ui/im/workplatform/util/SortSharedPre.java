/*
 * Keeps a float sort key per app id in a private SharedPreferences file named from the current
 * member ID and this class name, passed through checkToOle, so each member has a separate
 * ordering. The member ID is read once in the constructor, so an instance keeps using that
 * member's file.
 */
package com.bramero.vwechat.ui.im.workplatform.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;

/**
 * 应用中心列表排序保存
 */
@NotProguard
public class SortSharedPre {

    private final SharedPreferences sharedPre;

    public SortSharedPre(Context context) {
        this.sharedPre = context.getSharedPreferences(VWeChatApplication.getInstance().checkToOle(LoginUtil.getMemberID()+"_"+SortSharedPre.class.getName()),  Context.MODE_PRIVATE);
    }

    public float getSort(String id) {
        // An id with no stored key yields -1.
        return sharedPre.getFloat(id, -1);
    }

    public void removeSharedPre() {
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.clear();
        editor.commit();
    }

    public void removeSort(String id) {
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.remove(id);
        editor.commit();
    }

    public void saveSort(String id, float version) {
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putFloat(id, version);
        editor.commit();
    }

    public void saveSortSelf(CollectionAppDTO collectionAppDTO, float mix, float max) {
        // Stores the midpoint of mix and max under the DTO's id; for example, mix 1.0 and max 2.0
        // give 1.5.
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putFloat(collectionAppDTO.getId(), (mix + max) / 2);
        editor.commit();
    }
}
