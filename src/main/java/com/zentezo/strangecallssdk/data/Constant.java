/*
 * Holds public static feature switches and client identity strings for the SDK. Marking and
 * interception start off, while online query and the general feature switch start on. Debug can be
 * set through setDebug or directly, since every field is public and mutable.
 */
package com.zentezo.strangecallssdk.data;

public class Constant {
    /**
     * 标记陌生电话功能的开关
     */
    public static boolean markSwitch = false;
    /**
     * 陌生电话骚扰拦截功能的开关
     */
    public static boolean interceptSwitch = false;

    public static String VERSION = "1.1.1";

    public static String CHANNEL_ID = "YOUR_PRODUCT_ID";
    public static String CLIENT_ID = "YOUR_CLIENT_ID";
    public static String JSONRPC_VERSION = "2.0";
    /**
     * 使用备用服务器地址
     */
    public static boolean USE_ALTERNATE_HOST = false;
    /**
     * 陌生电话联网查询功能的开关
     */
    public static boolean onlineQuerySwitch = true;


    public static boolean featureSwitch = true;


    public static boolean debug = false;

    public static void setDebug(boolean enableDebug) {
        debug = enableDebug;
    }

}
