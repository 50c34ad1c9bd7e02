/*
 * Fetches per-company custom field definitions for the logged-in phone number and caches them
 * locally. It reports nothing back, so callers read the results from SharedPreferences afterwards.
 */
package com.bramero.vwechat.createcompany.model.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.createcompany.model.ICorpReserveFieldModel;
import com.bramero.vwechat.util.HttpUtil;
import com.rennodor.utils.StringUtils;

import java.util.HashMap;

public class CorpReserveFieldModel implements ICorpReserveFieldModel {

    /**
     * A new thread sends request "6019" with the login number, and nothing is written unless
     * response_code is 0. Each element of response_body's list is stored in the "CUSTOM_FIELD"
     * preferences as its reserveFieldVOs text, keyed by its corpId, so a repeated corpId keeps the
     * last entry. Each put is applied on its own, so a parse error partway through the list leaves
     * the earlier entries saved; the exception is only printed.
     */
    public void fetchReserveFields() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String resultFieldsInfo;
                HashMap<String, String> requestMap = new HashMap<>();
                requestMap.put("telNum", LoginUtil.getLN());
                resultFieldsInfo = HttpUtil.getInstance().requestNormal(requestMap, "6019");

                if (StringUtils.isNotEmpty(resultFieldsInfo)) {
                    try {
                        JSONObject resultObject = JSON.parseObject(resultFieldsInfo);
                        Integer code = resultObject.getInteger("response_code");
                        if (code == 0) {
                            JSONObject bodyObject = resultObject.getJSONObject("response_body");
                            SharedPreferences sharedPreferences = VWeChatApplication.getApplication().getSharedPreferences("CUSTOM_FIELD", Context.MODE_PRIVATE);
                            JSONArray fieldsInfoArray = JSON.parseArray(bodyObject.getString("list"));
                            for (int i = 0; i < fieldsInfoArray.size(); i++) {
                                JSONObject fieldInfoObject = fieldsInfoArray.getJSONObject(i);
                                sharedPreferences.edit().putString(fieldInfoObject.getString("corpId"), fieldInfoObject.getString("reserveFieldVOs")).apply();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
