/*
 * Static helpers around the logged-in session: they read and write per-user keys in the ACache
 * store and SharedPreferences, consult in-memory collections on the application singleton
 * (corpMap, avatarMap and others), and send broadcasts that screens react to. Identity data enters
 * through parseEnterpriseInfo, which caches the enterprise list and the joined member and corp
 * ids, then calls changeIdentity to set MEMBERID, ENTERPRISE_INFO, USERNAME_VWT, USER_AVATAR and
 * USER_DUTY; getters such as getMemberID, getCorpID and getUserAvatar read those keys back with
 * defaults. logout and logoutQuiet undo the session: they drop cached credentials and the avatar,
 * reset the user name and database instance, stop reconnection and the chat connection, clear call
 * records, log out of IMS and empty the application collections. Network helpers query
 * ConnectivityManager, and the permission helpers combine corp auth flags, member duty and role
 * values.
 */
package com.bramero.vwechat;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.bramero.migushanpao.model.StepCounterModel;
import com.bramero.voipapp.ui.call.ImsUtils;
import com.bramero.vwechat.entity.EnterpriseInfo;
import com.bramero.vwechat.managecompany.model.impl.HeadNameModel;
import com.bramero.vwechat.model.CallVoipRecordModel;
import com.bramero.vwechat.model.CorpModel;
import com.bramero.vwechat.model.RoleAuthModel;
import com.bramero.vwechat.netty.connection.ChatConnection;
import com.bramero.vwechat.netty.service.OfflineMsgService;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.ConnUtil;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.common.ChatOp;
import com.bramero.vwechat.ui.im.mypwd.GesturesInActivity;
import com.bramero.vwechat.ui.im.mypwd.LocusPassCustom;
import com.bramero.vwechat.ui.im.util.Base64;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("deprecation")
@NotProguard
public class LoginUtil {
    public static final String FEEDBACK_SIGN = "KH_FK";
    public static final String IMS_SING = "IMS";

    /**
     * 判断公司是否有权限
     */
    public static boolean isHasQX(String corpid) {
        // Looks the corp up in the application's corpMap: auth type "1" grants, and auth type "2"
        // grants only with auth flag "1"; a corp missing from the map or any other combination
        // gives false.
        CorpModel corpModel = VWeChatApplication.getInstance().corpMap.get(corpid);
        if (corpModel != null && "1".equals(corpModel.getAuthType())) {
            return true;
        } else if (corpModel != null && "2".equals(corpModel.getAuthType())) {
            String prefix = corpModel.getAuthFlag();
            if ("1".equals(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断公司是否配置了IMS
     *
     * @param corpid 公司ID
     * @return 公司的IMS配置，无权限或未配置时返回-1
     */
    public static String isHasIMS(String corpid) {
        // Uses the same gate as isHasQX, but returns whatever getImsFlag holds when it passes and
        // "-1" otherwise; e.g. auth type "2" with auth flag "0" gives "-1".
        CorpModel corpModel = VWeChatApplication.getInstance().corpMap.get(corpid);
        if (corpModel != null && "1".equals(corpModel.getAuthType())) {
            return corpModel.getImsFlag();
        } else if (corpModel != null && "2".equals(corpModel.getAuthType())) {
            String prefix = corpModel.getAuthFlag();
            if ("1".equals(prefix)) {
                return corpModel.getImsFlag();
            } else {
                return "-1";
            }
        } else {
            return "-1";
        }

    }

    /**
     * 清除公司IMS
     *
     * @param corpId
     */
    public static void clearIMS(String corpId) {
        // Once the entry is gone, isHasQX returns false and isHasIMS returns "-1" for this corp id
        // until corpMap receives it again.
        VWeChatApplication.getInstance().corpMap.remove(corpId);
    }


    /**
     * 获取登录者的名字
     *
     * @param context
     * @return
     */
    public static String getLN(Context context) {
        // 首先判断缓存中用户名是否存在，如果存在就从在缓存中取
        String userName = ACache.get(VWeChatApplication.getApplication()).getAsString("userName");
        // The value cached under "userName" wins; only a null or empty value falls back to the
        // application's user name. The lookup goes through the application instance, which is why
        // getLN() can pass a null context.
        if (userName == null || "".equals(userName)) {
            userName = VWeChatApplication.getInstance().getUserName();
        }
        // A null name is turned into "" before being handed to defaultIfEmpty.
        return StringUtils.defaultIfEmpty(userName == null ? "" : userName);
    }

    /**
     * 获取登录者的名字
     *
     * @return
     */
    public static String getLN() {
        return getLN(null);
    }

    /**
     * 获取登录者昵称
     *
     * @return 登录者昵称
     */
    public static String getLNName() {
        return getLNName(VWeChatApplication.getApplication());
    }

    /**
     * 获取登录者的昵称
     *
     * @param context
     * @return 登录者昵称
     */
    public static String getLNName(Context context) {

        // USERNAME_VWT is written by changeIdentity; only when it is empty is the name looked up
        // by member id through WeixinService.
        Application app = VWeChatApplication.getApplication();
        ACache aCache = ACache.get(app);
        String userName = aCache.getAsString("USERNAME_VWT");
        if (StringUtils.isEmpty(userName)) {
            String memberID = getMemberID(app);
            WeixinService msgService = new WeixinService();
            userName = msgService.getWeixinMenberNameByID(memberID, app);
            if (StringUtils.isEmpty(userName)) userName = "";
            // An empty lookup result is stored as "", which still counts as empty on the next
            // call, so the lookup repeats until a name is found.
            aCache.put("USERNAME_VWT", userName);
        }
        return userName;
    }

    /**
     * 获取当前公司内的memberid
     *
     * @return
     */
    public static String getMemberID(Context t) {
        // MEMBERID is written by changeIdentity; a missing or empty value becomes "0", so callers
        // get "0" rather than null or an empty string.
        ACache aCache = ACache.create();
        String memberId = aCache.getAsString("MEMBERID");
        if (StringUtils.isEmpty(memberId)) memberId = "0";
        return memberId;
    }

    /**
     * 获取当前登录者的职务，缓存中没有时从通讯录中查询
     *
     * @return 职务，查询不到时为"0"
     */
    public static String getMemberDuty() {
        // USER_DUTY is also filled by changeIdentity. On a miss the member detail is fetched for
        // the current member id and its duty cached; when no detail is found "0" is returned and
        // nothing is cached, so the next call queries again.
        ACache aCache = ACache.create();
        String duty = aCache.getAsString("USER_DUTY");
        if (StringUtils.isEmpty(duty)) {
            WeixinInfo myInfo = new WeixinService().getMemberInfoDetail(getMemberID(), null);
            if (myInfo != null) {
                aCache.put("USER_DUTY", myInfo.getDuty());
                duty = myInfo.getDuty();
            } else {
                duty = "0";
            }
        }
        return duty;
    }

    /**
     * 获取当前公司内的memberid
     *
     * @return
     */
    public static String getMemberID() {
        // Passes null, since getMemberID(Context) reads only the cache.
        return getMemberID(null);
    }

    /**
     * 获取当前成员客户信息中的appID
     *
     * @param context
     * @return appID，没有时为空串
     */
    public static String getCustomerID(Context context) {
        // The customer record is keyed by the current member id, e.g. "0_CUSTOMERINFO" when no
        // MEMBERID is cached, so switching identity changes which record is read.
        String customerInfo = ACache.create().getAsString(getMemberID() + "_CUSTOMERINFO");
        String appId = "";
        if (!StringUtils.isEmpty(customerInfo)) {
            try {
                // Any exception from parsing the text or reading "appID" is swallowed, and the
                // result stays "".
                appId = JSONObjectInstrumentation.init(customerInfo).getString("appID");
            } catch (Exception e) {

            }
        }
        return appId;
    }

    /**
     * 判断手势密码是否为空
     *
     * @param key
     * @return
     */
    public static boolean isPasswordEmpty(String key) {
        // The preferences file name is the LocusPassCustom class name passed through checkToOle;
        // resetPassWord builds the same name, so both methods work on one file. A missing key
        // reads as "" and therefore as empty.
        SharedPreferences sharedPreferences = VWeChatApplication.getApplication().getSharedPreferences(
                VWeChatApplication.getInstance().checkToOle(LocusPassCustom.class.getName()), Activity.MODE_PRIVATE);
        return StringUtils.isEmpty(sharedPreferences.getString(key, ""));
    }

    /**
     * 重置手势密码
     *
     * @param key
     * @param password
     */
    public static void resetPassWord(String key, String password) {
        SharedPreferences sharedPreferences = VWeChatApplication.getApplication().getSharedPreferences(
                VWeChatApplication.getInstance().checkToOle(LocusPassCustom.class.getName()), Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, password);
        // commit() writes synchronously before returning, so an isPasswordEmpty call made right
        // after sees the new value.
        editor.commit();
    }

    /**
     * 是否是工作用户，即有公司的的状态
     *
     * @param t
     * @return
     */
    public static boolean isWorkedUser(Context t) {
        // True only when CURRENT_USER holds a non-empty value; removeCache deletes that key, so
        // this returns false after logout. Any exception from the cache also yields false.
        boolean flag = false;
        try {
            ACache aCache = ACache.create();
            String curruser = aCache.getAsString("CURRENT_USER");
            if (!StringUtils.isEmpty(curruser)) {
                flag = true;
            }
        } catch (Exception e) {

        }
        return flag;
    }


    /**
     * Name of the SharedPreferences file shared by saveParam1, removeLoginInfo and getParam1,
     * which all work on the single "isHasNew" flag inside it.
     */
    private static final String LOGININFOFORTASK = "LOGININFOFORTASK";

    public static void saveParam1(boolean param) {
        Application app = VWeChatApplication.getApplication();
        SharedPreferences sharedPreferences = app.getSharedPreferences(LOGININFOFORTASK,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isHasNew", param);
        editor.commit();
    }

    /**
     * 删除工作任务缓存
     */
    public static void removeLoginInfo() {
        Application app = VWeChatApplication.getApplication();
        SharedPreferences sharedPreferences = app.getSharedPreferences(LOGININFOFORTASK,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("isHasNew");
        editor.commit();
    }

    public static boolean getParam1() {
        Application app = VWeChatApplication.getApplication();
        SharedPreferences sharedPreferences = app.getSharedPreferences(
                LOGININFOFORTASK, Activity.MODE_PRIVATE);
        // Returns false when the flag was never saved or has been removed by removeLoginInfo.
        return sharedPreferences.getBoolean("isHasNew", false);
    }

    /**
     * 注销
     */
    public static void logout(String... params) {
        // Optional params: params[0] is the prompt text, also appended to the log line, and
        // params[1] is the isDialog extra; any missing one becomes "". For example logout("x")
        // sends tiShi "x" and isDialog "".
        Context ctx = VWeChatApplication.getApplication();
        ctx.sendBroadcast(new Intent("IMCHATSERVICE_NOTIFICATION_MANAGER"));
        ACache aCache = ACache.create();

        // 通知界面弹出注销提示
        Intent intent = new Intent("com.bramero.vwechat.V1");
        // Receivers of the V1 action tell requests apart by the "type" extra; 15 is the value this
        // logout notice carries.
        intent.putExtra("type", 15);
        intent.putExtra("tiShi", params.length == 0 ? "" : params[0]);
        String isDialog = params.length < 2 ? "" : params[1];
        intent.putExtra("isDialog", isDialog);


        // The extra starts as "false" and is replaced with "true" when oleFilter returns true, so
        // it is always present as one of those two strings.
        intent.putExtra("isOle", "false");
        boolean oleFilter = VWeChatApplication.getInstance().oleFilter(ctx);
        if (oleFilter) {
            intent.putExtra("isOle", "true");
        }
        ctx.sendBroadcast(intent);
        LogFileUtil.getInstance().logMessage("logout" + (params.length == 0 ? "" : params[0]));

        // The step counter is stopped here only when Constant.getWeiXinService is non-null,
        // whereas logoutQuiet stops it without that check.
        if (com.bramero.migushanpao.bean.Constant.getWeiXinService != null) {
            StepCounterModel.getInstance().stop();
        }

        // Local session state goes first: stored passwords and CURRENT_USER (so isWorkedUser turns
        // false), the cached avatar, the application's user name, the database instance and the
        // header name cache.
        removeCache(aCache);
        clearUserAvatar();
        VWeChatApplication.getInstance().setUserName("");
        VWeChatApplication.getInstance().setSqliteInstance();
        HeadNameModel.getInstance().clearCache();

        // 安全退出
        ConnUtil.stopReconnect(ctx);
        ChatConnection.getInstance().logout(ctx);
        VWeChatApplication.getInstance().setAuto(false);

        //清除通话记录
        CallVoipRecordModel.getInstance().clearRecords();

        // 退出ims
        try {
            // An IMS logout failure is logged and swallowed, so removCollection below still runs.
            ImsUtils.logoutIms(ctx);
        } catch (Exception e) {
            LogFileUtil.getInstance().handleException(e);
        }

        // 移除集合
        removCollection();

    }

    /**
     * 静默注销，不发送注销提示广播
     */
    public static void logoutQuiet() {
        // Performs the same teardown as logout, without the V1 notice broadcast or the logout log
        // line, and stops the step counter unconditionally.
        Context ctx = VWeChatApplication.getApplication();
        ctx.sendBroadcast(new Intent("IMCHATSERVICE_NOTIFICATION_MANAGER"));
        ACache aCache = ACache.create();


        StepCounterModel.getInstance().stop();
        removeCache(aCache);
        clearUserAvatar();
        VWeChatApplication.getInstance().setUserName("");
        VWeChatApplication.getInstance().setSqliteInstance();
        HeadNameModel.getInstance().clearCache();

        // 安全退出
        ConnUtil.stopReconnect(ctx);
        ChatConnection.getInstance().logout(ctx);
        VWeChatApplication.getInstance().setAuto(false);

        //清除通话记录
        CallVoipRecordModel.getInstance().clearRecords();

        // 退出ims
        try {
            ImsUtils.logoutIms(ctx);
        } catch (Exception e) {
            LogFileUtil.getInstance().handleException(e);
        }

        // 移除集合
        removCollection();
    }


    /**
     * 登出连接
     *
     * @param ctx
     */
    public static void logoutConnection(Context ctx) {
        // The argument is replaced with the application context, so the broadcast and connection
        // calls use it whatever the caller passed. Only the connection is stopped; cached
        // credentials and CURRENT_USER remain, so isWorkedUser stays true.
        ctx = VWeChatApplication.getApplication();
        ctx.sendBroadcast(new Intent("IMCHATSERVICE_NOTIFICATION_MANAGER"));
        ConnUtil.stopReconnect(ctx);
        ChatConnection.getInstance().logout(ctx);
    }

    @SuppressWarnings("static-access")
    public static void removeCache(ACache aCache) {
        // Only the two stored password keys and CURRENT_USER are removed; MEMBERID,
        // ENTERPRISE_INFO and the other identity keys stay, and clearMemberInfo removes some of
        // those separately.
        aCache.remove("passWord");
        aCache.remove("passsww");
        aCache.remove("CURRENT_USER");
    }

    /**
     * 移除集合
     */
    public static void removCollection() {
        // Emptying corpMap makes isHasQX and isHasIMS fall back to false and "-1", and emptying
        // avatarMap sends getUserAvatar back to WeixinService; ChatOp's quiteExecutor is called
        // last.
        VWeChatApplication.getInstance().byLoginList.clear();
        VWeChatApplication.getInstance().byItemList.clear();
        VWeChatApplication.getInstance().corpMap.clear();
        VWeChatApplication.getInstance().html5Param.clear();
        VWeChatApplication.getInstance().avatarMap.clear();
        VWeChatApplication.getInstance().delAPPList.clear();
        VWeChatApplication.getInstance().mapPreset.clear();
        ChatOp.getInstance(VWeChatApplication.getApplication()).quiteExecutor();
    }


    /**
     * 判断指定Activity是否位于栈顶
     */
    public static boolean isActivityRunning(String activityClassName) {
        Context ctx = VWeChatApplication.getApplication();
        Context context = ctx.getApplicationContext();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is requested, and its top activity's class name is compared exactly
        // with the given fully qualified name. On newer Android versions getRunningTasks reports
        // only the app's own tasks.
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);

        if (tasksInfo != null && tasksInfo.size() > 0) {
            // 栈顶Activity的类名
            if (activityClassName.equals(tasksInfo.get(0).topActivity.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 启动手势密码界面，如果没有设置密码， 则过去的时候直接跳过，否则开始验证密码。
     *
     * @param ctx
     */
    public static void startGestures(Context ctx) {

        // The stored value lives under "<login name>_Gestures". The gesture screen starts when
        // that value is empty or "true"; any other value, e.g. "false", skips it, and it is not
        // started again while it is already on top.
        String pw = ACache.create().getAsString(LoginUtil.getLN(ctx)
                + "_Gestures");
        if (StringUtils.isEmpty(pw)
                || "true".equals(pw)) {
            // 启动手势密码验证页面
            if (!LoginUtil.isActivityRunning(GesturesInActivity.class
                    .getName())) {
                // No FLAG_ACTIVITY_NEW_TASK is added, so ctx needs to be an Activity context for
                // this start to work.
                ctx.startActivity(new Intent(ctx, GesturesInActivity.class));
            }
        }
    }


    public static void startOffline(Context ctx) {
        Intent offline = new Intent(ctx, OfflineMsgService.class);
        // The intent only names OfflineMsgService; how the service is started is left to
        // OfflineMsgService.launch.
        OfflineMsgService.launch(ctx, offline);
    }

    /**
     * 返回企业Logo地址
     *
     * @return
     */
    public static String getCorpLogo() {
        Application app = VWeChatApplication.getApplication();
        Context context = app.getApplicationContext();
        // The logo is expected at "<external storage>/V_WeChat/.Logo/<corpId>.png", the corp id
        // coming from ENTERPRISE_INFO; e.g. corp "123" gives ".../V_WeChat/.Logo/123.png". Returns
        // "" when that file does not exist.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/V_WeChat/.Logo/";
        String corpId = ACache.get(context).getAsString("ENTERPRISE_INFO");
        File file = new File(path, corpId + ".png");
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        return "";
    }

    /**
     * 发送广播登录
     * 在需要重新登录的时候可以发送该广播
     *
     * @param context
     */
    public static void sendCloseLogin(Context context) {
        // 发送广播
        Intent intent = new Intent(Constant.LOGIN_BROAD);
        // Receivers of Constant.LOGIN_BROAD read IS_CLOSE; this method always sends true.
        intent.putExtra("IS_CLOSE", true);
        context.sendBroadcast(intent);
    }


    /**
     * 配合base64转码
     */
    public static String getTranscoding(String content) {
        // Newlines are removed and spaces turned back into "+", since form URL decoding turns a
        // "+" in Base64 text into a space; e.g. "ab cd\n" becomes "ab+cd" before decoding.
        content = content.replaceAll("\n", "");
        content = content.replaceAll(" ", "+");
        String result = content;
        //有时候需要对base64编码进行转码
        try {
            // The decoded bytes become a String in the platform default charset; on a decoding
            // failure the cleaned text from above is returned rather than the caller's original
            // input.
            result = new String(Base64.decode(content));
        } catch (Exception e) {
            // 解码失败时返回处理后的原内容
        }
        return result;
    }

    /**
     * 判断当前数据库是否可用，数据库已关闭时重新初始化后再检查一次
     */
    public static boolean isNormal(String... params) {
        // Starts as true and turns false when the corp id list is empty or the query throws
        // IllegalStateException.
        boolean result = true;

        try {
            if (new WeixinService().getCorpIds().isEmpty()) result = false;
        } catch (IllegalStateException i) {
            // Only the outer call (no params) reacts to an "already closed" message by resetting
            // the database instance and checking again; the nested call carries an argument, so it
            // cannot recurse further. This outer call returns false either way.
            if (params.length == 0) {
                if (i.getMessage().contains("already closed")) {
                    VWeChatApplication.getInstance().setSqliteInstance();
                    isNormal("abc");
                }
            }
            result = false;
        }

        return result;
    }

    /**
     * 获取字段权限
     *
     * @param str
     * @param result
     * @param state
     * @param info
     */
    public static int getRuleInfo(String str, int result, final int state, WeixinInfo info) {
        // Result becomes 0 when the member's phone number equals the login name; otherwise it
        // becomes 0 when state is not 2 and either checkSuperRoot holds or the role auth for str
        // is non-zero. In every other case the passed result comes back unchanged; e.g. with state
        // 2 an administrator viewing another member gets result back.
        if (LoginUtil.getLN().equals(info.getTelNum())) {
            result = 0;
        } else if (checkSuperRoot() && state != 2) {
            result = 0;
        } else if (RoleAuthModel.getInstance().getRoleAuth(str) != 0 && state != 2) {
            result = 0;
        }
        return result;
    }

    /**
     * 获取访问权限和发布权限(包含判断): rl when the logged-in user's role is 0 or visType is 2, else 0.
     */
    public static int getRuleInfo(Context ctx, int rl, int visType) {
        // The current user is taken from the application and, when absent, loaded by member id
        // through WeixinService and stored back on the application. If the load also fails, the
        // role counts as 0, so rl is returned.
        WeixinInfo wi = VWeChatApplication.getInstance().getCurrenUser();
        if (wi == null) {
            wi = new WeixinService().getMemberInfo(LoginUtil.getMemberID(), ctx);
            VWeChatApplication.getInstance().setCurrenUser(wi);
        }
        int role = wi == null ? 0 : wi.getRoleAuth();
        return role == 0 || visType == 2 ? rl : 0;
    }

    /**
     * 获取管理员状态
     *
     * @return true代表为管理员
     */
    public static boolean checkSuperRoot() {
        boolean s = false;
        // Evaluated only when oleFilter returns true; otherwise the result is false. Each check
        // below can only set the flag to true, so their order does not change the outcome.
        if (VWeChatApplication.getInstance().oleFilter(VWeChatApplication.getApplication())) {
            String memberDuty = LoginUtil.getMemberDuty();
            // Exact matches only: a duty that merely contains one of these titles is handled by
            // the prefix, suffix and substring checks further down.
            switch (memberDuty) {
                case "专项审计高级项目经理":
                case "办公室副主任":
                case "高级内审专家":
                case "党委办公室主任兼党委秘书":
                case "省集团服务中心副主任":
                case "党群工作部副主任":
                case "无锡维护中心主任":
                case "省工会办公室主任":
                case "徐州分公司纪委书记":
                case "网络部总工程师":
                    s = true;
                    break;
            }

            // A login name equal to this literal grants the status regardless of duty.
            if (LoginUtil.getLN().equals("13900000000")) {
                s = true;
            }

            if (memberDuty.startsWith("纪检监察室主任") || memberDuty.startsWith("办公室主任")) {
                s = true;
            }
            if (memberDuty.endsWith("总工程师")) {
                s = true;
            }
            // find() matches anywhere in the duty, so for example "副总经理" qualifies as well as
            // "总经理".
            Pattern pattern = Pattern.compile("总经理");
            Matcher matcher = pattern.matcher(memberDuty);
            if (matcher.find()) {
                s = true;
            }
        }
        return s;
    }

    /**
     * @return 当前登录账号的企业id
     */
    public static String getCorpID() {
        // Returns whatever ENTERPRISE_INFO holds, possibly null; getCurrentCorpId reads the same
        // key but substitutes "0".
        ACache aCache = ACache.create();
        return aCache.getAsString("ENTERPRISE_INFO");
    }




    /**
     * 网络检测
     */
    public static boolean isNetworkAvailable() {

        ConnectivityManager cm = (ConnectivityManager) VWeChatApplication.getApplication().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // True only when a ConnectivityManager exists, an active network is reported, and it is
        // both connected and in state CONNECTED; every other case ends at the false below.
        if (cm == null) {

            return false;

        } else {

            NetworkInfo networkinfo = cm.getActiveNetworkInfo();

            if (networkinfo != null && networkinfo.isConnected()) {
                if (networkinfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }

        }

        return false;

    }


    /**
     * 返回当前的网络类型
     */
    public static String GetNetworkType() {
        // Results are "WIFI", "2G", "3G", "4G", a raw subtype name, "网络不可用" when nothing is
        // connected, or "网络类型出错" on an exception; a connected network that is neither Wi‑Fi nor
        // mobile leaves "".
        String strNetworkType = "";
        Context ctx = VWeChatApplication.getApplication();
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    strNetworkType = "WIFI";
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    String _strSubTypeName = networkInfo.getSubtypeName();
                    // TD-SCDMA   networkType is 17
                    int networkType = networkInfo.getSubtype();
                    // Subtypes are grouped by TelephonyManager constants; any subtype not listed
                    // falls to the default branch, which decides by the subtype name instead.
                    switch (networkType) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN: // api< 8 : replace by 11
                            strNetworkType = "2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B: // api< 9 : replace by 14
                        case TelephonyManager.NETWORK_TYPE_EHRPD:  // api< 11: replace by 12
                        case TelephonyManager.NETWORK_TYPE_HSPAP:  // api< 13: replace by 15
                            strNetworkType = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:    // api<11: replace by 13
                            strNetworkType = "4G";
                            break;
                        default:
                            // 中国移动 联通 电信 三种3G制式
                            if (_strSubTypeName.equalsIgnoreCase("TD-SCDMA")
                                    || _strSubTypeName.equalsIgnoreCase("WCDMA")
                                    || _strSubTypeName.equalsIgnoreCase("CDMA2000")) {
                                strNetworkType = "3G";
                            } else {
                                // Other unlisted subtypes are reported by the name NetworkInfo
                                // gives them, not by a generation label.
                                strNetworkType = _strSubTypeName;
                            }
                            break;
                    }
                }
            } else {
                strNetworkType = "网络不可用";
            }
        } catch (Exception e) {
            strNetworkType = "网络类型出错";
        }
        return strNetworkType;
    }


    public static String getValue(JSONObject json, String key) {
        String value = "";
        try {
            // Only a JSONException is caught, leaving ""; fastjson's getString returns null for an
            // absent key, so that case passes null through.
            value = json.getString(key);
        } catch (JSONException e) {

        }

        return value;
    }


    /**
     * 显示遮罩层
     *
     * @param context
     */
    public static void showNotConn(Context context) {
        // 如果context为null则返回，不处理
        if (context == null) return;

        // The broadcast goes out through the application context. Receivers of V2 read "type":
        // this file sends 14 here, 15 from closeNotConn, 16 from showIsConn and 19 from
        // changeIdentity.
        Context ctx = context.getApplicationContext();
        Intent intent = new Intent("com.bramero.vwechat.V2");
        intent.putExtra("type", 14);
        ctx.sendBroadcast(intent);
    }

    /**
     * 取消遮罩层
     */
    public static void closeNotConn() {
        Intent intent = new Intent("com.bramero.vwechat.V2");
        intent.putExtra("type", 15);
        VWeChatApplication.getApplication().sendBroadcast(intent);
    }

    /**
     * 网络可用时发送已连接广播
     */
    public static void showIsConn() {
        // Nothing is sent when isNetworkAvailable returns false.
        if (LoginUtil.isNetworkAvailable()) {
            Intent intent = new Intent("com.bramero.vwechat.V2");
            intent.putExtra("type", 16);
            VWeChatApplication.getApplication().sendBroadcast(intent);
        }
    }

    /**
     * 由于需要将公司信息缓存在多处地方，
     * 封装一个工具方法，任何地方需要使用直接调用即可
     *
     * @param obje 公司信息解析 JSONArray
     * @return 公司解析后List
     */
    public static List<EnterpriseInfo> parseEnterpriseInfo(JSONArray obje) {
        List<EnterpriseInfo> list = null;
        ACache aCache = ACache.create();
        boolean saveOrUpdate = true;
        // With no input, the cached MORE_ROLE_ENTERPRISE_INFO list is parsed instead, and
        // saveOrUpdate turns false so that re-reading the cache never rewrites identity keys or
        // switches identity.
        if (obje == null || obje.size() == 0) {
            try {
                // 使用本地缓存的数据时，不更新企业id、memberId数据
                saveOrUpdate = false;
                obje = JSONArray.parseArray(LoginUtil.getEnterpriseInfoJson());
            } catch (Exception e) {
                LogFileUtil.getInstance().handleException(e);
            }
        }
        // Null is returned when neither the argument nor the cache yields any entries.
        if (obje == null || obje.size() <= 0) return null;
        list = new ArrayList<>();

        StringBuilder memberId = new StringBuilder();
        StringBuilder corpId = new StringBuilder();
        int currentUser = 0;
        String currentMemberId = LoginUtil.getMemberID();
        for (int i = 0; i < obje.size(); i++) {
            EnterpriseInfo enterpriseInfo = obje.getObject(i, EnterpriseInfo.class);
            String deptNames = enterpriseInfo.getDepartmentName();
            if (!TextUtils.isEmpty(deptNames)) {
                // Department paths keep only their last two segments, e.g. "A/B/C/D" becomes
                // "C/D", while "A/B" stays as it is.
                String[] deptArrays = deptNames.split("/");
                if (deptArrays.length > 2) {
                    enterpriseInfo.setDepartmentName(deptArrays[deptArrays.length - 2]
                            + "/" + deptArrays[deptArrays.length - 1]);
                } else {
                    enterpriseInfo.setDepartmentName(deptNames);
                }
            }
            // currentUser ends as the index of the entry whose member id equals the cached
            // MEMBERID; with no match it stays 0, so the first entry is chosen, and with several
            // matches the last one wins.
            if (currentMemberId.equals(enterpriseInfo.getMemberID())) {
                currentUser = i;
            }
            list.add(enterpriseInfo);
            if (saveOrUpdate) {
                // Member ids are joined with "#" and corp ids with ","; the trailing separator is
                // cut off before saving, e.g. members m1, m2 give "m1#m2" and corps c1, c2 give
                // "c1,c2".
                memberId.append(enterpriseInfo.getMemberID() + "#");
                corpId.append(enterpriseInfo.getCorpId() + ",");
                // Each corp's images are cached under "<corpId>_CROPIMG" and "<corpId>_DEPTIMG".
                aCache.put(enterpriseInfo.getCorpId() + "_CROPIMG", enterpriseInfo.getApkCropImg());
                aCache.put(enterpriseInfo.getCorpId() + "_DEPTIMG", enterpriseInfo.getApkDeptImg());
            }
        }
        if (saveOrUpdate) {
            // The array is stored as received; the shortened department names live only in the
            // returned objects.
            aCache.put("MORE_ROLE_ENTERPRISE_INFO", obje.toJSONString());
            aCache.put("MORE_ROLE_ALL_MEMBERID", memberId.toString().substring(0, memberId.length() - 1));
            aCache.put("MORE_ROLE_ALL_CORPID", corpId.toString().substring(0, corpId.length() - 1));
            // After the count is saved, the first entry is cached as the earliest activation, and
            // changeIdentity switches to the matched entry, rewriting MEMBERID and the related
            // keys.
            aCache.put("ALL_ENTERPRISE_COUNT", list.size() + "");
            // 缓存最早激活的
            aCache.put("EARLIEST_ACTIVATION_ENTERPRISE", list.get(0));
            // 切换到当前身份
            changeIdentity(list.get(currentUser));
        }
        return list;
    }

    /**
     * @return 上次登录的身份
     */
    public static EnterpriseInfo getLastEnterprise() {
        ACache aCache = ACache.create();
        // The key is the login name followed by "LAST_ENTERPRISE_INFO", written by changeIdentity,
        // so each login name keeps its own last identity.
        Object serializable = aCache.getAsObject(LoginUtil.getLN() + "LAST_ENTERPRISE_INFO");
        return serializable != null ? (EnterpriseInfo) serializable : null;
    }

    /**
     * @return 最早的激活的
     */
    public static EnterpriseInfo getEarliestActivationEnterprise() {
        ACache aCache = ACache.create();
        // Written by parseEnterpriseInfo whenever it processes a non-empty array passed in by the
        // caller; null when nothing has been cached.
        Object serializable = aCache.getAsObject("EARLIEST_ACTIVATION_ENTERPRISE");
        return serializable != null ? (EnterpriseInfo) serializable : null;
    }

    /**
     * @return 获取所有memberid，没有就是用memberID
     */
    public static String getAllMemberID() {
        ACache aCache = ACache.create();
        // Falls back to the single current member id, which may be "0".
        String memberId = aCache.getAsString("MORE_ROLE_ALL_MEMBERID");
        if (TextUtils.isEmpty(memberId)) {
            memberId = getMemberID();
        }
        return memberId;
    }

    /**
     * @return 获取所有复合身份CorpIDS
     */
    public static String getAllCorpID() {
        ACache aCache = ACache.create();
        String corpId = aCache.getAsString("MORE_ROLE_ALL_CORPID");
        // The cached value is the comma-joined corp id list built by parseEnterpriseInfo.
        return StringUtils.defaultIfEmpty(corpId);
    }

    /**
     * @return 获取复合身份json
     */
    public static String getEnterpriseInfoJson() {
        ACache aCache = ACache.create();
        // May be null before any enterprise list has been cached; parseEnterpriseInfo and
        // getEnterpriseInfo both read this key.
        return aCache.getAsString("MORE_ROLE_ENTERPRISE_INFO");
    }

    /**
     * 切换成指定身份
     * 然后保存
     * 局部变量修改 {@link ACache ENTERPRISE_INFO}
     * {@link ACache MEMBERID}
     *
     * @param enterpriseInfo 身份
     */
    public static void changeIdentity(EnterpriseInfo enterpriseInfo) {
        ACache aCache = ACache.create();
        //保存此刻切换的身份
        aCache.put(LoginUtil.getLN() + "LAST_ENTERPRISE_INFO", enterpriseInfo);

        aCache.put("MEMBERID", enterpriseInfo.getMemberID());
        // The member's own folder (Constant.filePath()), which the screens make their folders in.
        new File(Constant.filePath()).mkdirs();
        aCache.put("ENTERPRISE_INFO", enterpriseInfo.getCorpId());
        aCache.put("USERNAME_VWT", enterpriseInfo.getUserName());
        aCache.put("USER_AVATAR", enterpriseInfo.getHeadPhotoUrl());
        // CLIQUE_ID is overwritten only when the new identity has one, so otherwise the previous
        // identity's value stays.
        if (!StringUtils.isEmpty(enterpriseInfo.getCliqueId())) {
            aCache.put("CLIQUE_ID", enterpriseInfo.getCliqueId());
        }

        WeixinService msgService = new WeixinService();
        // getMemberID() reads the MEMBERID written above, so the duty fetched belongs to the new
        // identity; when no detail is found, the previous USER_DUTY stays.
        WeixinInfo myInfo = msgService.getMemberInfoDetail(LoginUtil.getMemberID(), null);
        if (myInfo != null) {
            aCache.put("USER_DUTY", myInfo.getDuty());
        }
        // Only when the photo URL is non-empty and avatarMap.contains reports it absent is the
        // member's stored picture updated and a type 19 broadcast sent on V2.
        if (StringUtils.isNotEmpty(enterpriseInfo.getHeadPhotoUrl())
                && !VWeChatApplication.getInstance().avatarMap.contains(enterpriseInfo.getHeadPhotoUrl())) {
            msgService.updateWeixinPicByID(enterpriseInfo.getMemberID(), enterpriseInfo.getHeadPhotoUrl(), null);
            // 刷新头像
            Intent intent = new Intent("com.bramero.vwechat.V2");
            intent.putExtra("type", 19);
            VWeChatApplication.getApplication().sendBroadcast(intent);
        }
    }

    // 是否搜索全部联系人
    public static void putIsSearchAll(boolean isSearchAll) {
        ACache aCache = ACache.create();
        // Saved as the string "true" or "false"; isSearchAll parses it back.
        aCache.put("NOWALL", isSearchAll + "");
    }

    // 是否搜索全部联系人
    public static boolean isSearchAll() {
        ACache aCache = ACache.create();
        String isSearchAll = aCache.getAsString("NOWALL");
        // An unset preference means true.
        if (StringUtils.isEmpty(isSearchAll)) {
            return true;
        }
        return Boolean.parseBoolean(isSearchAll);
    }

    // 查询当前正在登录的身份
    public static String getCurrentCorpId(ACache aCache) {
        // "0" stands in for a missing or empty ENTERPRISE_INFO, so callers never get null here.
        String corpId = aCache.getAsString("ENTERPRISE_INFO");
        if (StringUtils.isEmpty(corpId)) {
            corpId = "0";
        }
        return corpId;
    }

    /**
     * 获取用户头像
     *
     * @return
     */
    public static String getUserAvatar() {
        ACache aCache = ACache.create();
        // USER_AVATAR is set by changeIdentity and saveUserAvatar; only when it is empty does the
        // lookup fall through to avatarMap and then WeixinService for the current member id.
        String userAvatar = aCache.getAsString("USER_AVATAR");
        if (StringUtils.isEmpty(userAvatar)) {
            //用户还没选过头像
            userAvatar = getUserAvatar(LoginUtil.getMemberID());
        }
        return userAvatar;
    }

    /**
     * 保存用户头像
     * @param URL
     */
    public static void saveUserAvatar(String URL) {
        ACache aCache = ACache.create();
        aCache.put("USER_AVATAR", URL);
    }


    /**
     * 更新用户头像
     */
    public static void updateUserAvatar(String userAvatar) {
        // Reading back through parseEnterpriseInfo(null) writes nothing. After the current
        // member's photo is replaced, the list is serialised and parsed into a non-empty array so
        // that the second parseEnterpriseInfo call takes the save path: it rewrites the cached
        // list and calls changeIdentity, which updates USER_AVATAR.
        List<EnterpriseInfo> enterpriseInfoList = parseEnterpriseInfo(null);
        if (enterpriseInfoList != null && enterpriseInfoList.size() > 0) {
            String memberID = LoginUtil.getMemberID();
            for (int i = 0; i < enterpriseInfoList.size(); i++) {
                EnterpriseInfo enterpriseInfo = enterpriseInfoList.get(i);
                if (memberID.equals(enterpriseInfo.getMemberID())) {
                    enterpriseInfo.setHeadPhotoUrl(userAvatar);
                    break;
                }
            }
            // 重新保存企业信息
            String info = JSON.toJSONString(enterpriseInfoList);
            JSONArray enterpriseInfoJSONArray = JSON.parseArray(info);
            parseEnterpriseInfo(enterpriseInfoJSONArray);
        }

    }

    /**
     * 清除存储的头像缓存
     */
    public static void clearUserAvatar() {
        // logout and logoutQuiet call this, so getUserAvatar afterwards falls back to the member
        // lookup.
        ACache aCache = ACache.create();
        aCache.remove("USER_AVATAR");
    }

    /**
     * 获取我现在使用哪个公司信息
     */
    public static EnterpriseInfo getEnterpriseInfo() {
        EnterpriseInfo enterpriseInfo = null;
        String enterpriseInfoJson = getEnterpriseInfoJson();
        String memberId = getMemberID();
        // Null is returned when no enterprise list is cached.
        if (StringUtils.isEmpty(enterpriseInfoJson) || StringUtils.isEmpty(memberId)) {
            return enterpriseInfo;
        }
        JSONArray enterpriseInfoJSONArray = JSON.parseArray(enterpriseInfoJson);
        // Returns the first entry whose member id equals the current one, or null when none
        // matches.
        for (int i = 0; i < enterpriseInfoJSONArray.size(); i++) {
            enterpriseInfo = enterpriseInfoJSONArray.getObject(i, EnterpriseInfo.class);
            if (memberId.equals(enterpriseInfo.getMemberID())) {
                return enterpriseInfo;
            }
        }
        return null;
    }

    /**
     * 清除保存的登录信息，登出或账号在其他设备被登录的时候使用
     * 采用清除缓存的方式即可
     */
    public static void clearMemberInfo() {
        // Only ENTERPRISE_INFO and the two joined id lists are removed; MEMBERID and
        // MORE_ROLE_ENTERPRISE_INFO remain, so getMemberID and parseEnterpriseInfo(null) still see
        // the old data, and getAllMemberID falls back to getMemberID.
        ACache aCache = ACache.get(VWeChatApplication.getApplication());
        aCache.remove("ENTERPRISE_INFO");
        aCache.remove("MORE_ROLE_ALL_MEMBERID");
        aCache.remove("MORE_ROLE_ALL_CORPID");
    }


    /**
     * 缓存用户头像
     * @param memberId
     * @param avatarUrl
     */
    public static void putUserAvatar(String memberId, String avatarUrl) {
        //设置头像缓存上限
        if (VWeChatApplication.getInstance().avatarMap.size() >= 50) {
            // Once 50 entries are held, the whole map is emptied before the new one is put, so it
            // never holds more than 50; adding a 51st leaves a single entry.
            VWeChatApplication.getInstance().avatarMap.clear();
        }
        VWeChatApplication.getInstance().avatarMap.put(memberId, avatarUrl);
    }

    /**
     * 获取用户头像
     * @param memberId
     * @return
     */
    public static String getUserAvatar(String memberId) {
        // A map hit wins; on a miss the avatar comes from WeixinService and is cached only when
        // non-empty, so empty results are looked up again on the next call.
        String avatarUrl = VWeChatApplication.getInstance().avatarMap.get(memberId);
        if (StringUtils.isEmpty(avatarUrl)) {
            WeixinService weixinService = new WeixinService();
            avatarUrl = weixinService.getMemberAvatar(memberId);
            if (!StringUtils.isEmpty(avatarUrl)) {
                putUserAvatar(memberId, avatarUrl);
            }
        }
        return avatarUrl;
    }
}
