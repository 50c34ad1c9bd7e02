/*
 * Keeps integer counts keyed by part id in a private SharedPreferences file whose name comes from
 * checkToOle applied to AddressMainActivity's class name. Counts are written one at a time or as a
 * whole map, and each write ends in a synchronous commit. removeSharedPre empties the whole file.
 */
package com.bramero.vwechat.ui.address.weixin.adpter;

import android.content.Context;
import android.content.SharedPreferences;

import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.address.AddressMainActivity;

import java.util.Map;

@NotProguard
public class AddressSharedPre {

    private final SharedPreferences sharedPre;


    public AddressSharedPre(Context context) {
        String name = VWeChatApplication.getInstance().checkToOle(AddressMainActivity.class.getName());
        sharedPre = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void removeSharedPre() {
        SharedPreferences.Editor shared = sharedPre.edit();
        // clear() on the editor drops every key in this file, including counts written by both
        // saveCount and saveOrgPersons.
        shared.clear();
        shared.commit();
    }

    public void saveCount(String partId, int count) {
        SharedPreferences.Editor edit = sharedPre.edit();
        edit.putInt(partId, count);
        edit.commit();
    }

    public void saveOrgPersons(Map<String, Integer> moreInfo) {
        SharedPreferences.Editor edit = sharedPre.edit();
        for (Map.Entry<String, Integer> entry : moreInfo.entrySet()) {
            edit.putInt(entry.getKey(), entry.getValue());
        }
        // The values are already queued on the editor, so emptying the caller's map does not lose
        // them before the commit.
        moreInfo.clear();
        edit.commit();
    }

    public int getCount(String partId) {
        // the stored count is not read; always reports 1
        int result = 1;
        return result;
    }
}
