/*
 * Caches custom logo URLs for each company, for both the company and its departments, and
 * refreshes them from the server. requestCorpConfigs sends request "2202" for each company id with
 * the stored update time. When the reply has logoflag set, it sends "2201", and saveCorpConfig
 * stores updatetime, corp and dept under keys suffixed with the company id, then broadcasts a
 * change notice. getCorpUrl and getDeptUrl read those cached values and return "" when none is
 * stored.
 */
package com.bramero.vwechat.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.task.RequestFactor;

import java.util.HashMap;

public class CorpCustomModel {

    /**
     * The instance is created eagerly when the class loads.
     */
    private static final CorpCustomModel INSTANCE = new CorpCustomModel();

    private CorpCustomModel() {
    }

    public static CorpCustomModel getInstance() {
        return INSTANCE;
    }

    /**
     * 获取偏好设置对象
     *
     * @return
     */
    private SharedPreferences getPreferences() {
        // The file name uses only the class name, with no login suffix, so every account shares
        // the file; entries are kept apart by the company id in each key.
        return VWeChatApplication.getApplication().getSharedPreferences(VWeChatApplication.getInstance().checkToOle(CorpCustomModel.class.getName()),
                Context.MODE_PRIVATE);
    }

    /**
     * 保存存储每个公司的定制信息
     *
     * @param corpConfig
     */
    final void saveCorpConfig(String corpId, JSONObject corpConfig) {
        if (corpConfig != null) {
            SharedPreferences preferences = getPreferences();
            // apply updates the in-memory preferences at once and writes to disk later, so readers
            // of getCorpUrl see the new values straight away.
            preferences.edit().
                    putString("CUSTOM_UPDATETIME" + corpId, corpConfig.getString("updatetime")).
                    putString("CUSTOM_CORP_URL" + corpId, corpConfig.getString("corp")).
                    putString("CUSTOM_DEPT_URL" + corpId, corpConfig.getString("dept")).
                    apply();
            // The broadcast is sent after the values are applied, so receivers of type 1003 can
            // read the new URLs.
            Intent updateIntent = new Intent("com.bramero.WeixinAddressActivity");
            updateIntent.putExtra("type", 1003);
            VWeChatApplication.getApplication().sendBroadcast(updateIntent);
        }
    }

    /**
     * 根据企业id获取定制信息的更新时间
     *
     * @param corpId
     * @return
     */
    private String getUpdateTime(String corpId) {
        // Returns "" for a company never saved, and that empty value is what the 2202 request
        // sends as updatetime.
        return getPreferences().getString("CUSTOM_UPDATETIME" + corpId, "");
    }

    /**
     * 根据企业id获取企业logo存放地址
     *
     * @param corpId
     * @return
     */
    public String getCorpUrl(String corpId) {
        return getPreferences().getString("CUSTOM_CORP_URL" + corpId, "");
    }

    /**
     * 根据企业id获取部门logo存放地址
     *
     * @param corpId
     * @return
     */
    public String getDeptUrl(String corpId) {
        return getPreferences().getString("CUSTOM_DEPT_URL" + corpId, "");
    }

    /**
     * 请求保存所有公司logo
     */
    public void requestCorpConfigs() {
        // split never returns null, so the check always passes. An empty id string gives one
        // request with an empty corpid.
        String[] corpIds = LoginUtil.getAllCorpID().split(",");
        if (corpIds != null) {
            for (String corpId : corpIds) {
                // 2202查询是否有更新
                HashMap<String, String> params = new HashMap<>();
                params.put("corpid", corpId);
                params.put("updatetime", getUpdateTime(corpId));
                // The 2201 request is sent only when the 2202 reply is non-null and its logoflag
                // is true. Failures of either request are ignored, so the cached values stay
                // unchanged.
                RequestFactor.sendRequest(new IRequestListener() {
                    @Override
                    public void onSuccess(Object object) {
                        JSONObject updateJson = (JSONObject) object;
                        if (updateJson != null && updateJson.getBoolean("logoflag")) {
                            // 2201企业定制查询接口获取地址
                            HashMap<String, String> params = new HashMap<>();
                            params.put("corpid", corpId);
                            RequestFactor.sendRequest(new IRequestListener() {
                                @Override
                                public void onSuccess(Object object) {
                                    // A null reply is ignored inside saveCorpConfig, so nothing is
                                    // stored and no broadcast is sent.
                                    saveCorpConfig(corpId, (JSONObject) object);
                                }

                                @Override
                                public void onFailed(Object object) {

                                }
                            }, params, "2201");
                        }
                    }

                    @Override
                    public void onFailed(Object object) {

                    }
                }, params, "2202");
            }
        }
    }
}
