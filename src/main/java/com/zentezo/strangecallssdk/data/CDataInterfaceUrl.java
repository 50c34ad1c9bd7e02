/*
 * Holds public, non-final static settings for the SDK's remote calls: a master switch, the
 * JSON-RPC server address with an HTTPS flag, and method paths sent to that server.
 */
package com.zentezo.strangecallssdk.data;

/**
 * 接口抓取url config
 */
public class CDataInterfaceUrl {
    //总开关
    public static boolean enabled = true;
    /**
     * JSON-RPC 服务器地址，及是否经 HttpsProcess 发送
     */
    public static String SERVER_URL = "https://rpc.example/pim/jsonrpc_api.php";
    public static boolean USE_HTTPS = true;
    /**
     * Method paths carry no host or leading slash, since the server address is kept apart in
     * SERVER_URL.
     */
    public static String MARK_METHOD = "phonemark/sdk/updateNumberMark";
    public static String batchGetNumberMarkUrl = "phonemark/sdk/batchGetNumberMark";
    public static String QUERY_METHOD = "phonemark/sdk/getNumberMark";
    public static String isNeedUpdateUrl = "phonemark/sdk/isNeedUpdate";
    public static String updateCacheUrl = "phonemark/sdk/updateCache";
    public static String cancelNumberMarkUrl = "phonemark/sdk/cancelNumberMark";

    public static String yellowPageIndexUrl =
            "yellowpage/index";

    public static String LOG_METHOD = "log/sendbilog";

    public static String deviceRegUrl = "device/reg";

    public static String REGISTER_METHOD = "device/general/reg";
}
