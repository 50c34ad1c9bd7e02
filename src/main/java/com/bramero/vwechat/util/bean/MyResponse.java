/*
 * Response holder that fastjson fills from the keys response_body, response_code and
 * response_desc. The code and description start out as "-1" and a network-error message. An object
 * that is never filled from JSON therefore reads as a failed network request.
 */
package com.bramero.vwechat.util.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.bramero.vwechat.NotProguard;

@NotProguard
public class MyResponse {


    /**
     * The default response code, kept until a parsed reply or setResponseCode replaces it.
     */
    public static final String CODE_NETWORK_NULL = "-1";
    @JSONField(name = "response_body")
    private String responseBody;

    @JSONField(name = "response_code")
    private String responseCode = CODE_NETWORK_NULL;
    @JSONField(name = "response_desc")
    private String responseDesc = "请求失败-网络错误";

    public String getResponseBody() {
        return responseBody;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseDesc() {
        return responseDesc;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public void setResponseDesc(String responseDesc) {
        this.responseDesc = responseDesc;
    }
}
