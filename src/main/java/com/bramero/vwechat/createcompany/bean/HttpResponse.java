/*
 * Holds one server reply as three strings, which fastjson fills from the snake_case keys named in
 * each @JSONField. A new instance starts as a network failure, code CODE_NETWORK_NULL with its
 * failure text, so a reply whose fields are never set reports that failure.
 */
package com.bramero.vwechat.createcompany.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.bramero.vwechat.NotProguard;

/**
 * Model
 */
@NotProguard
public class HttpResponse {

    @JSONField(name = "response_code")
    private String responseCode = CODE_NETWORK_NULL;

    @JSONField(name = "response_desc")
    private String responseDesc = "请求失败-网络错误";

    /**
     * No default here: this stays null when the reply has no response_body key, so callers must
     * check it before parsing it.
     */
    @JSONField(name = "response_body")
    private String responseBody;

    // 成功
    public static final String CODE_SUCCESS = "0000";
    public static final String CODE_1001 = "-1001";
    public static final String CODE_1002 = "-1002";
    public static final String CODE_1004 = "-1004";
    public static final String CODE_1005 = "-1005";
    public static final String CODE_1017 = "-1017";
    // 网络不可用
    public static final String CODE_NETWORK_NULL = "-1";

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseDesc() {
        return responseDesc;
    }

    public void setResponseDesc(String responseDesc) {
        this.responseDesc = responseDesc;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }
}
