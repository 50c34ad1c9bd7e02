package com.zentezo.strangecallssdk.data;

/**
 * 接口抓取url config
 */
public class CDataInterfaceUrl {
    //总开关
    public static boolean enabled = true;
    /**
     * These paths are public and non-final, so any caller can reassign them at runtime. None of
     * them begins with a slash.
     */
    public static String updateNumberMarkUrl = "phonemark/sdk/updateNumberMark";
    public static String batchGetNumberMarkUrl = "phonemark/sdk/batchGetNumberMark";
    public static String getNumberMarkUrl = "phonemark/sdk/getNumberMark";
    public static String isNeedUpdateUrl = "phonemark/sdk/isNeedUpdate";
    public static String updateCacheUrl = "phonemark/sdk/updateCache";
    public static String cancelNumberMarkUrl = "phonemark/sdk/cancelNumberMark";

    public static String yellowPageIndexUrl =
            "yellowpage/index";

    public static String sendBiLogUrl = "log/sendbilog";

    public static String deviceRegUrl = "device/reg";

    public static String deviceGeneralRegUrl = "device/general/reg";
}
