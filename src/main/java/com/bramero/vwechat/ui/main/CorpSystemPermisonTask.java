/*
 * Background thread that announces a corp app list fetch by broadcast, then asks the server
 * (request code 6011) for the current corp's entries. It caches them in the application's corpMap,
 * keyed by each model's key.
 */
package com.bramero.vwechat.ui.main;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.model.CorpModel;
import com.bramero.vwechat.util.HttpUtil;
import com.rennodor.utils.StringUtils;

import java.util.HashMap;

public class CorpSystemPermisonTask extends Thread {
    @Override
    public void run() {
        // The broadcast goes out before the request, so receivers get it whether or not the fetch
        // succeeds.
        Intent i = new Intent("com.bramero.vwechat.getCorpAppList");
        VWeChatApplication.getApplication().sendBroadcast(i);
        HashMap<String, String> params = new HashMap<>();
        params.put("corpId", LoginUtil.getCorpID());
        String result = HttpUtil.getInstance().requestNormal(params, "6011");
        if (StringUtils.isNotEmpty(result)) {
            try {
                JSONObject json = JSON.parseObject(result);
                // Only response_code 0 updates the map. Entries are added or overwritten by key
                // and never removed on this path, and a parse failure part way can leave the map
                // partly updated.
                if (json.getIntValue("response_code") == 0) {
                    JSONArray arry = JSON.parseObject(json.getString("response_body")).getJSONArray("resultPosition");
                    for (int j = 0; j < arry.size(); j++) {
                        CorpModel model = arry.getObject(j, CorpModel.class);
                        VWeChatApplication.getInstance().corpMap.put(model.getKey(), model);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // An empty result clears the whole cache.
            VWeChatApplication.getInstance().corpMap.clear();
        }
    }
}
