package com.zentezo.strangecallssdk.data;

/**
 * All fields are public, static and non-final, so a change made by any caller is seen by every
 * later reader.
 */
public class Constant {
    /**
     * 标记陌生电话功能的开关
     */
    public static boolean markSwitch = false;
    /**
     * 陌生电话骚扰拦截功能的开关
     */
    public static boolean interceptSwitch = false;

    public static String sdkVersion = "1.1.1";

    public static String productId = "YOUR_PRODUCT_ID";
    public static String clientId = "YOUR_CLIENT_ID";
    public static String protocolVersion = "2.0";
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
