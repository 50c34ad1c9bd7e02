package com.bramero.vwechat.ui.main;

import android.content.Intent;
import android.util.Log;

import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queries request "9014" for product "FUNC_IMS" on its own thread and stores meetingStatute in
 * Common.
 */
public class QueryVoipPkgTool {

    public static void query() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<Object, Object> map = new HashMap<Object, Object>();
                map.put("qryType", "1");
                map.put("productId", "FUNC_IMS");
                String requestAES = HttpUtil.getInstance().requestAES(map, "9014");
                Log.i("result--->", "" + requestAES);
                // A null or empty response is ignored without any message.
                if (requestAES != null && requestAES.length() > 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(requestAES);
                        String code = jsonObject.getString("response_code");
                        String body = jsonObject.getString("response_body");
                        if ("0000".equals(code)) {
                            JSONObject jsonObjectBody = new JSONObject(body);
                            // A non-numeric meetingStatute throws NumberFormatException, which the
                            // JSONException catch does not handle.
                            Common.meetingStatute = Integer.parseInt(jsonObjectBody.getString("meetingStatute"));
                            // The broadcast is sent only after meetingStatute has been set, so receivers
                            // see the new value.
                            VWeChatApplication.getApplication().sendBroadcast(new Intent(
                                "com.bramero.vwechat.getCorpAppList"));
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
