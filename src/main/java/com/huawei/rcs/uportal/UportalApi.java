/*
 * Connects the app to a native portal stack through two native layers: one named Sci and one named
 * Usp. init registers a callback with each layer and fetches a LocalBroadcastManager. After that,
 * login, logout, password change and click-to-dial requests go out as UspMessage objects, each
 * tied to an object id from UspUportal.objAlloc. Results come back asynchronously through the
 * callbacks, which turn each event into a local broadcast carrying status, code and sometimes an
 * alias or call numbers. Configuration is read and written through a UspCfg opened on the initial
 * instance id with group 33. init must run before events arrive, because every callback sends
 * through the shared broadcastManager.
 */
package com.huawei.rcs.uportal;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.rcs.log.LogApi;
import com.huawei.sci.SciLog;
import com.huawei.sci.SciUportal;
import com.huawei.sci.SciUportalCb;
import com.huawei.usp.UspCfg;
import com.huawei.usp.UspMessage;
import com.huawei.usp.UspSys;
import com.huawei.usp.UspSysCb;
import com.huawei.usp.UspUportal;

/**
 * 融合门户接口类.
 * 
 */
public class UportalApi {
    private static final String logTag = UportalApi.class.getName();

    /**********************************************************************************************************************************
     * 常量定义
     *********************************************************************************************************************************/
    /*getparam参数类型定义*/
    public static final int PARAM_TYPE_ADDRESS = 0; // 地址
    /**
     * Together with PARAM_TYPE_ADDRESS, these pick which slot of the array filled by
     * SciUportal.parseHttpUrl getParam returns: address is index 1, port 2, URI 3, http type 0,
     * while ALL returns the configured string without splitting it.
     */
    public static final int PARAM_TYPE_PORT = 1; // 端口
    public static final int PARAM_TYPE_URI = 2; // 路由路径
    public static final int PARAM_TYPE_HTTPTYPE = 3; // 类型
    public static final int PARAM_TYPE_ALL = 4; // http地址

    /*getparam获取服务名定义*/
    public static final int SERVICE_TYPE_EAB = 0; // eab服务的地址，端口，路由，和httptype
    /**
     * getParam maps each service type to its own key in config group 33; any value outside the
     * listed ones makes getParam return null before anything is parsed.
     */
    public static final int SERVICE_TYPE_NAB = 1; // nab服务的地址，端口，路由，和httptype
    public static final int SERVICE_TYPE_CAB = 2; // cab服务的地址，端口，路由，和httptype
    public static final int SERVICE_TYPE_CABCONFIG = 3; // cabconfig服务的地址，端口，路由，和httptype
    public static final int SERVICE_TYPE_GROUPSERVER = 4; // 群组服务，地址，端口，sso和httptype
    public static final int SERVICE_TYPE_PRESENCEPROXY = 5; // 统一存储服务subscribelist地址端口，sso和httptype
    public static final int SERVICE_TYPE_PUSH = 6; // push服务的地址，端口，路由，和httptype
    public static final int SERVICE_TYPE_MEDIAX = 7; // mediax服务地址，端口，路由，和httptype
    public static final int SERVICE_TYPE_MMLTEL = 8; // mmltel服务地址，端口，路由，和httptype
    public static final int SERVICE_TYPE_DMS = 9; // DMS 设备管理服务

    /*获取配置参数类型*/
    public static final int CONFIG_MAJOR_TYPE_SERVER_IP = 0; // 设置服务器的IP地址
    /**
     * setConfig handles only server IP, port and transport type; the reset-password and admin URL
     * types are read in getConfig, where getConfigOrBuildUrl builds them when they are not stored.
     */
    public static final int CONFIG_MAJOR_TYPE_SERVER_PORT = 1; // 设置服务器的端口号
    public static final int CONFIG_MAJOR_TYPE_RESETPWD_URL = 2; // 修改密码系统地址
    public static final int CONFIG_MAJOR_TYPE_ADMIN_URL = 3; // 管理员地址
    public static final int CONFIG_MAJOR_TYPE_TRANSPORT_TYPE = 4; // 设置传输类型

    /**
     * setConfig and getConfig take a minor type but choose keys by major type alone, so this value
     * gives the same result as any other.
     */
    public static final int CONFIG_MINOR_TYPE_DEFAULT = Integer.MAX_VALUE; // minor type通用参数类型定义

    /*事件广播类型*/
    public static final String EVENT_UPORTAL_STATUS_CHANGED = "com.huawei.rcs.uportal.STATUS_CHANGED";
    /**
     * These actions are sent only through LocalBroadcastManager, so a receiver must register with
     * the same local manager to see them.
     */
    public static final String EVENT_UPORTAL_PROVISION_RESULT = "com.huawei.rcs.uportal.PROVISION_RESULT";
    public static final String EVENT_UPORTAL_CTDCALL_RESULT = "com.huawei.rcs.uportal.CTDCALL_RESULT";

    /*广播参数*/
    public static final String PARAM_ALIAS = "alias";
    /**
     * STATUS_CHANGED intents carry old and new status as int and the stat code as long; the alias
     * is added only on successful connect events.
     */
    public static final String PARAM_OLD_STATUS = "old_status";
    public static final String PARAM_NEW_STATUS = "new_status";
    public static final String PARAM_STAT_CODE = "stat_code";
    public static final String PARAM_PROV_STATUS = "status";
    public static final String PARAM_PROV_TYPE = "type";

    /**
     * The CTD result travels as an int, and the caller and callee numbers as strings copied from
     * fields 5 and 6 of the reply.
     */
    public static final String PARAM_UPORTAL_CTDCALL_RESULT = "ctd_result";
    public static final String PARAM_UPORTAL_CTD_CALLER_NUMBER = "ctd_caller";
    public static final String PARAM_UPORTAL_CTD_CALLEE_NUMBER = "ctd_callee";

    /*登录状态*/
    public static final int STATUS_IDLE = 0; // 门户空闲状态
    public static final int STATUS_CONNECTED = 1; // 门户已登录状态
    public static final int STATUS_DISCONNECTED = 2; // 门户未登录状态
    public static final int STATUS_CONNECTING = 3; // 门户登录中状态
    public static final int STATUS_DISCONNECTING = 4; // 门户登出中状态

    /*provision状态码*/
    public static final long STATCODE_SUCCESS = 0L; // 操作成功
    public static final long STATCODE_AUTH_FAILED = 1L; // 鉴权失败
    public static final long STATCODE_CONN_TIMEOUT = 2L; // 连接超时
    public static final long STATCODE_CONN_ERROR = 3L; // 连接服务失败
    public static final long STATCODE_LOCKED = 4L; // 已锁定
    /**
     * For a grab-login reply, onRecvMsg compares the code with SUCCESS, LOGINED and GRAB_TIMEOUT
     * to choose the new status; every code is still passed on as the stat code extra.
     */
    public static final long STATCODE_LOGINED = 5L; // 重复登录
    public static final long STATCODE_GRAB_TIMEOUT = 6L; // 抢登录时超时
    public static final long STATCODE_TOKEN_INVALID = 7L; // token过期
    public static final long STATCODE_OTHER = 255L; // 其他失败

    // 修改密码
    public static final int PROV_TYPE_MODIFYPWD = 0;

    // 融合门户ctd call 结果码
    public static final int UPORTAL_CTDCALL_SUCCESS = 0; // ctd call 成功
    /**
     * When a CTD reply lacks field 7, onRecvMsg uses 255 as the default, which equals
     * UPORTAL_CTDCALL_OTHER.
     */
    public static final int UPORTAL_CTDCALL_CALLER_INVALID = 1;
    public static final int UPORTAL_CTDCALL_CALLER_NORIGHT = 2;
    public static final int UPORTAL_CTDCALL_SYSERROR = 3; // ctd call 服务器系统错误，请稍后重试
    public static final int UPORTAL_CTDCALL_OTHER = 255; // ctd call其他错误

    /**
     * Holds the object id from UspUportal.objAlloc, where zero means none is allocated; logout,
     * grabLogin and cancelLogin all send on this same login object.
     */
    private static int loginObjId = 0;
    /**
     * Freed by onRecvMsg when the matching result arrives (102 for password, 105 for CTD); each
     * new request allocates a fresh id.
     */
    private static int modifyPwdObjId = 0;
    private static int ctdCallObjId = 0;

    /**
     * Guards init so that native initialisation and callback registration happen once, until
     * destroy clears the flag.
     */
    private static boolean initialized = false;
    /**
     * Null until init succeeds; both callback objects send every broadcast through it.
     */
    private static LocalBroadcastManager broadcastManager; // 本地广播

    /**********************************************************************************************************************************
     * 回调定义
     *********************************************************************************************************************************/

    /* SCI回调 */
    private static SciUportalCb.Callback sciCallback = new SciUportalCb.Callback() {

        // A Sci connect is reported as CONNECTING to CONNECTED with code 0, and the alias from the
        // native layer is attached.
        @Override
        public final int sciServerConnected(String alias) {
            Intent intent = null;
            SciLog.d(logTag, "Handle event server connected ok");
            intent = new Intent(EVENT_UPORTAL_STATUS_CHANGED);
            intent.putExtra(PARAM_OLD_STATUS, STATUS_CONNECTING);
            intent.putExtra(PARAM_NEW_STATUS, STATUS_CONNECTED);
            intent.putExtra(PARAM_STAT_CODE, 0L);
            intent.putExtra(PARAM_ALIAS, alias);
            broadcastManager.sendBroadcast(intent);
            SciLog.d(logTag, "sciServerConnected alias : " + alias);
            return 0;
        }

        // The old status is fixed at CONNECTED whatever state came before; the native code is
        // passed through, and no alias is attached.
        @Override
        public final int sciServerDisconnected(long dwStatCode) {
            Intent intent = null;

            SciLog.d(logTag, "Handle event server disconnected, dwStatCode = " + dwStatCode);
            intent = new Intent(EVENT_UPORTAL_STATUS_CHANGED);
            intent.putExtra(PARAM_OLD_STATUS, STATUS_CONNECTED);
            intent.putExtra(PARAM_NEW_STATUS, STATUS_DISCONNECTED);
            intent.putExtra(PARAM_STAT_CODE, dwStatCode);
            broadcastManager.sendBroadcast(intent);
            SciLog.d(logTag, "send broadcast intent: " + EVENT_UPORTAL_STATUS_CHANGED + "stat code = " + dwStatCode);
            return 0;
        }

        // Unlike connect and disconnect, the old status is read live from SciUportal.getStatus()
        // when the event fires, while the new status is always CONNECTING.
        @Override
        public final int sciServerTempUnavailable(long dwStatCode) {
            Intent intent = null;

            SciLog.d(logTag, "Handle event server temp unavailable, dwStatCode = " + dwStatCode);
            int iStatus = SciUportal.getStatus();
            intent = new Intent(EVENT_UPORTAL_STATUS_CHANGED);
            intent.putExtra(PARAM_OLD_STATUS, iStatus);
            intent.putExtra(PARAM_NEW_STATUS, STATUS_CONNECTING);
            intent.putExtra(PARAM_STAT_CODE, dwStatCode);
            broadcastManager.sendBroadcast(intent);
            SciLog.d(logTag, "send broadcast intent: " + EVENT_UPORTAL_STATUS_CHANGED + "stat code = " + dwStatCode);
            return 0;
        }

        // Built the same way as the temp-unavailable event, with a live old status and CONNECTING
        // as the new status; only the log text differs.
        @Override
        public final int sciServerConnecting(long dwStatCode) {
            Intent intent = null;

            SciLog.d(logTag, "Handle event server connecting, dwStatCode = " + dwStatCode);
            int iStatus = SciUportal.getStatus();
            intent = new Intent(EVENT_UPORTAL_STATUS_CHANGED);
            intent.putExtra(PARAM_OLD_STATUS, iStatus);
            intent.putExtra(PARAM_NEW_STATUS, STATUS_CONNECTING);
            intent.putExtra(PARAM_STAT_CODE, dwStatCode);
            broadcastManager.sendBroadcast(intent);
            SciLog.d(logTag, "send broadcast intent: " + EVENT_UPORTAL_STATUS_CHANGED + "stat code = " + dwStatCode);
            return 0;
        }

        // The operation type is forwarded as the native value, whereas the Usp path always reports
        // PROV_TYPE_MODIFYPWD for its password result.
        @Override
        public final int sciNotifyProvisionResult(int iOpType, long dwStatCode) {
            Intent intent = null;

            SciLog.d(logTag, "Handle event provision result, iOpType = " + iOpType + " dwStatCode = " + dwStatCode);
            intent = new Intent(EVENT_UPORTAL_PROVISION_RESULT);
            intent.putExtra(PARAM_PROV_TYPE, iOpType);
            intent.putExtra(PARAM_PROV_STATUS, dwStatCode);
            broadcastManager.sendBroadcast(intent);
            return 0;
        }
    };

    /* USP回调*/
    private static UspSysCb uspCallback = new UspSysCb() {

        // Dispatches Usp messages by their id and returns 0 in every case; ids with no case are
        // ignored.
        @Override
        public final int onRecvMsg(UspMessage rcvMsg) {
            Intent intent = null;
            String aliasName = null;

            // Field 1 is read as the status code and field 8 as the alias for every message; a
            // missing field 1 defaults to 0, so it counts as STATCODE_SUCCESS.
            long tmpStatcode = rcvMsg.getUint(1, 0);
            aliasName = rcvMsg.getString(8);
            switch (rcvMsg.getMsg()) {
                /* 服务器链接成功 */
                case 100:
                    SciLog.d(logTag, "Usp handle event server connected ok");
                    intent = new Intent(EVENT_UPORTAL_STATUS_CHANGED);
                    intent.putExtra(PARAM_OLD_STATUS, STATUS_CONNECTING);
                    // On success the native login status is set to 0 before broadcasting, and the
                    // alias is added; otherwise the new status is DISCONNECTED with the raw code,
                    // e.g. code 1 reports an auth failure.
                    if (tmpStatcode == STATCODE_SUCCESS) {
                        SciUportal.setLoginStatus(0);
                        intent.putExtra(PARAM_NEW_STATUS, STATUS_CONNECTED);
                        intent.putExtra(PARAM_STAT_CODE, STATCODE_SUCCESS);
                        intent.putExtra(PARAM_ALIAS, aliasName);
                    } else {
                        intent.putExtra(PARAM_NEW_STATUS, STATUS_DISCONNECTED);
                        intent.putExtra(PARAM_STAT_CODE, tmpStatcode);
                    }
                    LogApi.i(logTag, "onRecvMsg alias : " + aliasName);
                    broadcastManager.sendBroadcast(intent);
                    break;
                /* 服务器链接断开 */
                case 101:
                    // As in the Sci disconnect path, the old status is fixed at CONNECTED and no
                    // alias is sent.
                    SciLog.d(logTag, "Usp handle event server disconnected, dwStatCode = " + tmpStatcode);
                    intent = new Intent(EVENT_UPORTAL_STATUS_CHANGED);
                    intent.putExtra(PARAM_OLD_STATUS, STATUS_CONNECTED);
                    intent.putExtra(PARAM_NEW_STATUS, STATUS_DISCONNECTED);
                    intent.putExtra(PARAM_STAT_CODE, tmpStatcode);
                    broadcastManager.sendBroadcast(intent);
                    break;
                /* 修改密码结果 */
                case 102:
                    SciLog.d(logTag, "Usp handle event provision result, dwStatCode = " + tmpStatcode);
                    intent = new Intent(EVENT_UPORTAL_PROVISION_RESULT);
                    intent.putExtra(PARAM_PROV_TYPE, PROV_TYPE_MODIFYPWD);
                    intent.putExtra(PARAM_PROV_STATUS, tmpStatcode);
                    broadcastManager.sendBroadcast(intent);
                    // The password object is freed only after its result is broadcast; modifyPwd
                    // allocates a new one for every request.
                    UspUportal.objFree(modifyPwdObjId);
                    break;
                /* 抢登录结果 */
                case 104:
                    intent = new Intent(EVENT_UPORTAL_STATUS_CHANGED);
                    intent.putExtra(PARAM_OLD_STATUS, STATUS_CONNECTING);
                    // Code 0 gives CONNECTED and sets the native login status, 5 keeps CONNECTING,
                    // and 6 gives DISCONNECTED; any other code adds no new-status extra at all.
                    if (tmpStatcode == STATCODE_SUCCESS) {
                        SciLog.d(logTag, "Usp handle event server connected grab login ok");
                        SciUportal.setLoginStatus(0);
                        intent.putExtra(PARAM_NEW_STATUS, STATUS_CONNECTED);
                    }
                    if (tmpStatcode == STATCODE_LOGINED) {
                        intent.putExtra(PARAM_NEW_STATUS, STATUS_CONNECTING);
                    }
                    if (tmpStatcode == STATCODE_GRAB_TIMEOUT) {
                        intent.putExtra(PARAM_NEW_STATUS, STATUS_DISCONNECTED);
                    }
                    intent.putExtra(PARAM_STAT_CODE, tmpStatcode);
                    broadcastManager.sendBroadcast(intent);
                    break;
                // Java matches case labels by value, not by order, so id 105 still reaches its own
                // case below this default.
                default:
                    break;
                /* ctd call结果 */
                case 105:
                    // Fields 5, 6 and 7 are the same keys that sendCtdCallRequest uses for the
                    // caller and callee numbers.
                    int iCtdResultCode = rcvMsg.getUint(7, 255);
                    String strCtdCaller = rcvMsg.getString(5);
                    String strCtdCallee = rcvMsg.getString(6);
                    SciLog.d(logTag, "Usp handle event ctd call result: iCtdResultCode = " + iCtdResultCode);
                    intent = new Intent(EVENT_UPORTAL_CTDCALL_RESULT);
                    intent.putExtra(PARAM_UPORTAL_CTDCALL_RESULT, iCtdResultCode);
                    intent.putExtra(PARAM_UPORTAL_CTD_CALLER_NUMBER, strCtdCaller);
                    intent.putExtra(PARAM_UPORTAL_CTD_CALLEE_NUMBER, strCtdCallee);
                    broadcastManager.sendBroadcast(intent);
                    // The CTD object is freed after the broadcast, so each request's object lives
                    // until its result arrives.
                    UspUportal.objFree(ctdCallObjId);
                    break;
            }
            return 0;
        }
    };

    /* 读取配置的URL，未配置时根据服务器地址拼接并保存 */
    private static String getConfigOrBuildUrl(int minorType) {
        String strUrl = null;
        String strIp = null;
        int httpType = 0;
        String strPort = null;
        // Keys 4, 5 and 6 are the same server IP, port and transport keys that setConfig writes.
        UspCfg cfg = new UspCfg(UspSys.getInitialInstanceId(), 33);
        strUrl = cfg.getString(minorType);
        strIp = cfg.getString(4);
        strPort = cfg.getString(5);
        // A URL is built only when none is stored and an IP exists; with no IP, a null or empty
        // stored value is returned as is.
        if ((strUrl == null || strUrl.length() == 0) && strIp != null) {
            httpType = cfg.getUint(6);
            // Transport value 0 selects http, and any other value selects https.
            String httpStr = (0 == httpType) ? "http://" : "https://";
            String modifypwd = (10 == minorType) ? "forgetPasswordMobile.action" : "homePage.action";
            // The scheme is added only when the IP does not already start with the chosen one.
            if (strIp.startsWith(httpStr)) {
                strUrl = strIp + modifypwd;
            } else {
                strUrl = httpStr + strIp + modifypwd;
            }
            // Storing the built URL means later calls return it directly, even if the server IP is
            // changed afterwards.
            cfg.setString(minorType, strUrl);
        }
        return strUrl;
    }

    /**********************************************************************************************************************************
     * 函数定义
     *********************************************************************************************************************************/
    /**
     * 初始化融合门户.
     * @param ctx ctx
     */
    public static void init(Context ctx) {
        try {
            // A null context only logs; initialized stays false, so a later call can still
            // initialise.
            if (null == ctx) {
                Log.e(logTag, "init(),ctx = null");
            } else if (!initialized) {
                /*初始化portal ctrl*/
                UspUportal.initial();

                /*注册msg回调函数*/
                UspUportal.setCallback(uspCallback);

                // A failed Sci initial is only logged; the Sci callback registration and the
                // initialized flag still go ahead.
                if (0 != SciUportal.initial()) {
                    Log.e(logTag, "init() SciUportal.initial failed ");
                }
                SciUportalCb.setCallback(sciCallback);
                broadcastManager = LocalBroadcastManager.getInstance(ctx);
                initialized = true;
            }
        } catch (Exception e) {
            // Any exception is caught before initialized is set, so a later init retries every
            // step.
            Log.e(logTag, "init(),Exception e is ", e);
        }
    }

    /**
     * 去初始化融合门户.
     */
    public static void destroy() {
        // Frees the login object, even when its id is 0, and resets it so the next login allocates
        // a new one; the password and CTD ids are left as they are.
        UspUportal.objFree(loginObjId);
        loginObjId = 0;
        SciUportal.destroy();
        initialized = false;
    }

    /**
     * 登录融合门户.
     * @param account 账号
     * @param password 密码
     */
    public static void login(String account, String password) {
        SciLog.logApi(logTag, "login");
        // Frees any earlier login object first, so at most one login object id is held at a time.
        if (0 != loginObjId) {
            UspUportal.objFree(loginObjId);
        }

        loginObjId = UspUportal.objAlloc(UspSys.getInitialInstanceId(), 0);

        UspCfg cfg = new UspCfg(UspSys.getInitialInstanceId(), 33);
        // The account goes to keys 0 and 2 (key 2 is what getUserName reads back) and the password
        // to key 1; keys 28 and 30 receive fixed strings.
        cfg.setString(0, account);
        cfg.setString(2, account);
        cfg.setString(1, password);
        cfg.setString(28, "TOKENINVALID");
        cfg.setString(30, "USER_CMD");

        // Message 71 with code 0 on the login object starts the login; the result arrives later
        // through onRecvMsg, and grabLogin sends the same message.
        UspMessage usp_msg = new UspMessage(UspSys.getInitialInstanceId(), 71,
                0,
                loginObjId, 0);
        usp_msg.send();
    }

    /**
     * 使用token在无感知登录融合门户.
     * @param strToken token
     */
    public static int loginWithToken(String strToken) {
        // An empty or null token returns 1 without touching any state; otherwise 0 means only that
        // the request was sent.
        if (TextUtils.isEmpty(strToken)) {
            LogApi.e(logTag, "loginWithToken token is empty");
            return 1;
        }

        if (0 != loginObjId) {
            UspUportal.objFree(loginObjId);
        }

        loginObjId = UspUportal.objAlloc(UspSys.getInitialInstanceId(), 0);

        UspCfg cfg = new UspCfg(UspSys.getInitialInstanceId(), 33);
        // Clears the stored account and password keys, and writes the token into key 28, where
        // login writes a fixed string.
        cfg.setString(0, null);
        cfg.setString(2, null);
        cfg.setString(1, null);
        cfg.setString(28, strToken);
        cfg.setString(30, "USER_CMD");

        UspMessage usp_msg = new UspMessage(UspSys.getInitialInstanceId(), 71,
                0,
                loginObjId, 0);
        usp_msg.send();

        return 0;
    }

    /**
     * 登出融合门户.
     */
    public static void logout() {
        SciLog.logApi(logTag, "logout");
        // Code 1 is sent on the current login object; if no login ran since start or destroy, that
        // id is 0.
        UspMessage usp_msg = new UspMessage(UspSys.getInitialInstanceId(), 71,
                0,
                loginObjId,
                1);
        usp_msg.send();
    }

    /**
     * 修改密码.
     * @param account 账号
     * @param oldPwd 老密码
     * @param newPwd 新密码
     * @return 是否成功
     */
    public static int modifyPwd(String account, String oldPwd, String newPwd) {
        // Only the old and new passwords go into the message, under keys 3 and 4; the account
        // argument is not used, and 0 is returned before any result arrives.
        modifyPwdObjId = UspUportal.objAlloc(UspSys.getInitialInstanceId(), 0);

        UspMessage usp_msg = new UspMessage(UspSys.getInitialInstanceId(), 71, 0,
                modifyPwdObjId, 3);
        LogApi.i(logTag, "modifyPwd JEN_UPORTAL_MSG_MODIFYPWD : 3");
        usp_msg.addString(3, oldPwd);
        usp_msg.addString(4, newPwd);

        usp_msg.send();
        return 0;
    }

    /**
     * 发送ctd call请求.
     * @param ctdCallerNumber 呼叫者号码
     * @param ctdCalleeNumber 被呼叫者号码
     * @return 是否成功
     */
    public static int sendCtdCallRequest(String ctdCallerNumber, String ctdCalleeNumber) {
        // The result comes later as EVENT_UPORTAL_CTDCALL_RESULT, whose handler frees
        // ctdCallObjId; the returned 0 means only that the message was sent.
        ctdCallObjId = UspUportal.objAlloc(UspSys.getInitialInstanceId(), 0);
        UspMessage usp_msg = new UspMessage(UspSys.getInitialInstanceId(), 71, 0,
                ctdCallObjId, 6);
        LogApi.i(logTag, "ctd call JEN_UPORTAL_MSG_CTDCALL : 6");
        usp_msg.addString(5, ctdCallerNumber);
        usp_msg.addString(6, ctdCalleeNumber);
        usp_msg.send();
        return 0;
    }

    /**
     * 获取融合门户配置的服务地址信息.
     * @param serviceName 服务名
     * @param type 参数类型
     * @return 服务地址信息
     */
    public static String getParam(int serviceName, int type) {
        String content = null;
        // Four empty slots are passed to parseHttpUrl, which fills http type, address, port and
        // URI at indices 0 to 3.
        String[] strResultArray = { "", "", "", "" };
        UspCfg cfg = new UspCfg(UspSys.getInitialInstanceId(), 33);
        switch (serviceName) {
            case SERVICE_TYPE_EAB:
                content = cfg.getString(20);
                break;
            case SERVICE_TYPE_NAB:
                content = cfg.getString(14);
                break;
            case SERVICE_TYPE_CAB:
                content = cfg.getString(15);
                break;
            case SERVICE_TYPE_CABCONFIG:
                content = cfg.getString(16);
                break;
            case SERVICE_TYPE_GROUPSERVER:
                content = cfg.getString(13);
                break;
            case SERVICE_TYPE_PRESENCEPROXY:
                content = cfg.getString(12);
                break;
            case SERVICE_TYPE_PUSH:
                content = cfg.getString(17);
                break;
            case SERVICE_TYPE_MEDIAX:
                content = cfg.getString(18);
                break;
            case SERVICE_TYPE_MMLTEL:
                content = cfg.getString(21);
                break;
            case SERVICE_TYPE_DMS:
                content = cfg.getString(19);
                break;
            default:
                return null;
        }

        // Any non-zero parse result returns null, even for PARAM_TYPE_ALL; for example, PUSH with
        // PARAM_TYPE_PORT reads key 17, parses it and returns slot 2.
        int ret = SciUportal.parseHttpUrl(content, strResultArray);
        if (0 != ret) {
            SciLog.d(logTag, "SciUportal.parseHttpUrl is failed");
            return null;
        }
        switch (type) {
            case PARAM_TYPE_ADDRESS:
                content = strResultArray[1];
                break;
            case PARAM_TYPE_PORT:
                content = strResultArray[2];
                break;
            case PARAM_TYPE_URI:
                content = strResultArray[3];
                break;
            case PARAM_TYPE_HTTPTYPE:
                content = strResultArray[0];
                break;
            // ALL leaves content as the raw string read from config, not a string rebuilt from the
            // parsed slots.
            case PARAM_TYPE_ALL:
                break;
            default:
                content = null;
                break;
        }

        return content;
    }

    /**
     * 获取融合门户登录token.
     * @return token
     */
    public static String getToken() {
        UspCfg cfg = new UspCfg(UspSys.getInitialInstanceId(), 33);
        // Reads key 9 of config group 33; none of the methods here write that key.
        return cfg.getString(9);
    }

    /**
     * 获取用户角色.
     * @return 角色
     */
    public static String getUserRole() {
        UspCfg cfg = new UspCfg(UspSys.getInitialInstanceId(), 33);
        return cfg.getString(24);
    }

    /**
     * 获取会议资源类型.
     * @return 会议资源类型
     */
    public static String getConfResList() {
        UspCfg cfg = new UspCfg(UspSys.getInitialInstanceId(), 33);
        return cfg.getString(23);
    }

    /**
     * 获取融合门户登录账号.
     * @return 账号
     */
    public static String getUserName() {
        UspCfg cfg = new UspCfg(UspSys.getInitialInstanceId(), 33);
        // Key 2 is where login stores the account and where loginWithToken writes null.
        return cfg.getString(2);
    }

    /**
     * 设置门户相关配置项.
     * @param majorType 主类型
     * @param minorType 子类型
     * @param value value
     * @return 0表示成功
     */
    public static int setConfig(int majorType, int minorType, String value) {
        UspCfg cfg = new UspCfg(UspSys.getInitialInstanceId(), 33);
        // The reset-password, admin URL and unknown types are ignored, and 0 is returned in every
        // case, so the return value does not show whether anything was stored.
        switch (majorType) {
            case CONFIG_MAJOR_TYPE_SERVER_IP:
                cfg.setString(4, value);
                break;
            case CONFIG_MAJOR_TYPE_SERVER_PORT:
                cfg.setString(5, value);
                break;
            case CONFIG_MAJOR_TYPE_TRANSPORT_TYPE:
                cfg.setString(6, value);
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * 获取门户相关配置项.
     * @param majorType 主类型
     * @param minorType 子类型
     * @return 配置项值
     */
    public static String getConfig(int majorType, int minorType) {
        String ret = null;
        UspCfg cfg = new UspCfg(UspSys.getInitialInstanceId(), 33);
        switch (majorType) {
            case CONFIG_MAJOR_TYPE_SERVER_IP:
                ret = cfg.getString(4);
                break;
            case CONFIG_MAJOR_TYPE_SERVER_PORT:
                ret = cfg.getString(5);
                break;
            case CONFIG_MAJOR_TYPE_RESETPWD_URL:
                // Minor 10 and 11 are fixed here, so the minorType argument has no effect on the
                // URL returned.
                ret = getConfigOrBuildUrl(10);
                break;
            case CONFIG_MAJOR_TYPE_ADMIN_URL:
                ret = getConfigOrBuildUrl(11);
                break;
            case CONFIG_MAJOR_TYPE_TRANSPORT_TYPE:
                ret = cfg.getString(6);
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * 获取会议工厂编号.
     * @return 配置项值
     */
    public static String getConfFactoryId() {
        UspCfg cfg = new UspCfg(UspSys.getInitialInstanceId(), 33);
        return cfg.getString(22);
    }

    /**
     * 登录抢登处理.
     * @return  0表示成功
     */
    public static int grabLogin() {
        SciLog.d(logTag, "Uportal grab login.");
        // Sends the same message as login, but on the existing login object and without rewriting
        // the account or password; the outcome arrives as message 104 in onRecvMsg.
        UspMessage usp_msg = new UspMessage(UspSys.getInitialInstanceId(), 71,
                0,
                loginObjId, 0);
        usp_msg.send();
        return 0;
    }

    /**
     * 取消登录.
     * @return 0表示成功
     */
    public static int cancelLogin() {
        SciLog.d(logTag, "Uportal cancel login.");
        // Code 5 on the current login object; 0 is returned once the message is sent, not when the
        // login is cancelled.
        UspMessage usp_msg = new UspMessage(UspSys.getInitialInstanceId(), 71,
                0,
                loginObjId,
                5);
        usp_msg.send();
        return 0;
    }
}
