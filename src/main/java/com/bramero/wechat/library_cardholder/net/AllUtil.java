package com.bramero.wechat.library_cardholder.net;

/**
 * SDK帮助类，包含名片助手模块相关的所有网络请求参数
 *
 */

public class AllUtil {

    /** 返回JSON body头 */
    public static final String JSON_BODY = "response_body";
    /**
     * 获取用户配置信息（AppKey）
     */
    public static final String GET_CAG_KEY = "9012";
    // 返回错误码
    public static final String JSON_CODE = "response_code";
}
