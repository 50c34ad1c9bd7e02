/*
 * Callback for a business request: the parsed JSON on success, the HttpResponse on failure.
 */
package com.bramero.vwechat.createcompany.model;

import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.createcompany.bean.HttpResponse;

public interface IBusinessListener {
    void onSuccess(JSONObject obj);

    void onFailed(HttpResponse response);
}
