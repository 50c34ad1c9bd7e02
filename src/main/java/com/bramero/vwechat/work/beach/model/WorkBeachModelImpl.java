/*
 * Stores the two workbench app lists, a list of pre-app ids and one customer-manager entry as JSON
 * strings in a SharedPreferences file for each logged-in member, and parses them back into
 * CollectionAppDTO objects. savePreApps is the only writer of the pre-app list, the id list and
 * the customer entry. So getPreAppList, getPreAppIDList, isFunction and getCustomManager only see
 * data after it has run. Every read falls back to an empty list, false or null when nothing is
 * stored or parsing throws.
 */
package com.bramero.vwechat.work.beach.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.im.model.IMServiceNoUtil;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

@NotProguard
public class WorkBeachModelImpl implements WorkBeachModel {

    private final String KEY_PRE_APP_LIST = "pre_app_list";
    private final String KEY_APP_LIST = "app_list";
    private final String KEY_PRE_APP_ID_LIST = "pre_app_id_list";
    private static final String KEY_CUSTOMER = "customer";

    @Override
    public void savePreApps(String jsonString) {

        // Stays null if the payload does not parse, and then the raw string is stored unchanged
        // below.
        List<CollectionAppDTO> list = null;

        try {
            list = JSON.parseArray(jsonString, CollectionAppDTO.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (list != null && !list.isEmpty()) {
                List<String> listIds = new ArrayList<String>();
                for (CollectionAppDTO temp : list) {
                    // Each id is replaced in place by its IMServiceNoUtil.encode form, so the
                    // stored list and the id list both hold encoded ids; isFunction must be given
                    // ids in that form.
                    temp.setId(IMServiceNoUtil.encode(temp.getId()));
                    listIds.add(temp.getId());

                    // Every matching item writes the same key, so when several match, the last one
                    // in the list is the one kept.
                    if (temp.getCustomized() == 1) {//设定是客户经理
                        getPreferences().edit().putString(KEY_CUSTOMER, JSON.toJSONString(temp)).apply();
                    }

                }
                getPreferences().edit().putString(KEY_PRE_APP_ID_LIST, JSONObject.toJSONString(listIds)).apply();
                // Re-serialising makes the stored pre-app list carry the encoded ids rather than
                // the ids as received.
                jsonString = JSON.toJSONString(list);
            }
            // Also runs for an empty or unparseable payload, storing the string exactly as
            // received.
            getPreferences().edit().putString(KEY_PRE_APP_LIST, jsonString).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<CollectionAppDTO> getPreAppList() {
        // This empty list is returned when the key is absent or empty or when parsing throws.
        List<CollectionAppDTO> preList = new ArrayList<CollectionAppDTO>();
        try {
            String appListString = getPreferences().getString(KEY_PRE_APP_LIST, null);
            if (StringUtils.isNotEmpty(appListString)) {
                preList = JSON.parseArray(getPreferences().getString(KEY_PRE_APP_LIST, ""), CollectionAppDTO.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return preList;
    }

    @Override
    public void saveApps(String jsonString) {
        try {
            // Stored verbatim, with no id encoding, unlike savePreApps.
            getPreferences().edit().putString(KEY_APP_LIST, jsonString).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private SharedPreferences getPreferences() {
        // The file name is the class's toString ("class " plus the full name) followed by the
        // member id, passed through checkToOle, so each member reads and writes a separate file.
        SharedPreferences prefs = VWeChatApplication.getApplication()
                .getSharedPreferences(VWeChatApplication.getInstance().checkToOle(this.getClass() + LoginUtil.getMemberID())
                        , Context.MODE_PRIVATE);
        return prefs;
    }

    @Override
    public List<CollectionAppDTO> getAppList() {
        List<CollectionAppDTO> attentionList = new ArrayList<CollectionAppDTO>();
        try {

            String jsonString = getPreferences().getString(KEY_APP_LIST, null);
            if (StringUtils.isNotEmpty(jsonString)) {
                attentionList = JSON.parseArray(jsonString, CollectionAppDTO.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attentionList;
    }

    public List<String> getPreAppIDList() {
        List<String> listIds = new ArrayList<String>();
        try {

            String jsonString = getPreferences().getString(KEY_PRE_APP_ID_LIST, null);
            if (StringUtils.isNotEmpty(jsonString)) {
                listIds = JSON.parseArray(jsonString, String.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listIds;
    }

    /**
     * Builds a fresh model on each call, so it reads the current member's file; any exception
     * yields false.
     */
    public static boolean isFunction(String id) {
        boolean isF = false;
        try {
            WorkBeachModelImpl model = new WorkBeachModelImpl();
            isF = model.getPreAppIDList().contains(id);
        } catch (Exception e) {

        }
        return isF;
    }

    /**
     * Returns null when no item with customized set to 1 was saved, or when the stored entry fails
     * to parse.
     */
    public static CollectionAppDTO getCustomManager() {
        WorkBeachModelImpl beachModel = new WorkBeachModelImpl();
       return   beachModel.getCustomer();
    }

    private CollectionAppDTO getCustomer() {
        CollectionAppDTO dto = null;
        String jsonString = getPreferences().getString(KEY_CUSTOMER, null);
        if (StringUtils.isNotEmpty(jsonString)) {
            try {
                dto = JSON.parseObject(jsonString, CollectionAppDTO.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dto;
    }


    /**
     * Returns the raw app-list JSON as last saved by saveApps, or null if none was saved.
     */
    public String getAttentionAppInfo() {
        String jsonString = getPreferences().getString(KEY_APP_LIST, null);
        return jsonString;
    }
}
