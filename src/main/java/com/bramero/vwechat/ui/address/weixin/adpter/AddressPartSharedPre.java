/*
 * Stores string info keyed by part id in a private SharedPreferences file whose name comes from
 * checkToOle applied to this class's name. saveAllPartInfo writes a whole map in one synchronous
 * commit, and getPartInfo reads one entry back, returning an empty string when the key is absent.
 */
package com.bramero.vwechat.ui.address.weixin.adpter;

import android.content.Context;
import android.content.SharedPreferences;

import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.VWeChatApplication;

import java.util.Map;

@NotProguard
public class AddressPartSharedPre {
    private final SharedPreferences sharedPre;


    public AddressPartSharedPre(Context context) {
        String name = VWeChatApplication.getInstance().checkToOle(AddressPartSharedPre.class.getName());
        sharedPre = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void saveAllPartInfo(Map<String, String> moreInfo) {
        SharedPreferences.Editor edit = sharedPre.edit();
        for (Map.Entry<String, String> entry : moreInfo.entrySet()) {
            edit.putString(entry.getKey(), entry.getValue());
        }
        // The caller's map is emptied once its entries are queued on the editor, so the values
        // still reach the file with the commit below.
        moreInfo.clear();
        edit.commit();
    }

    public String getPartInfo(String partId) {
        String result = sharedPre.getString(partId, "");
        return result;
    }
}
