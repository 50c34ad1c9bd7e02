/*
 * Static helpers for the signed-in session. They read the current user, member, customer and
 * enterprise identifiers from the ACache store, SharedPreferences and the VWeChatApplication
 * singleton, and they start or stop the chat and reconnect services. logout tears this state down
 * in a fixed order: it sends broadcasts, stops the services, wipes cache keys, resets the
 * singleton, clears the shared collections and then disconnects XMPP. Other helpers cover
 * gesture-password prompts, network probes, sync timestamps keyed by URLConnect.getSqliteName, and
 * background enterprise-logo and address-book sync. That background work runs on AsyncTask or
 * plain threads and reports back through the cache and broadcasts.
 */
package com.bramero.vwechat.openfire.util;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.migushanpao.utils.StringUtil;
import com.bramero.vwechat.model.CorpModel;
import com.bramero.vwechat.openfire.service.IMChatService;
import com.bramero.vwechat.openfire.service.OfflineMsgService;
import com.bramero.vwechat.openfire.service.PushAlarmReceiver;
import com.bramero.vwechat.openfire.service.ReConnectService;
import com.bramero.vwechat.service.checkUpAddressUtil;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.im.announcement.util.AESUtil;
import com.bramero.vwechat.ui.im.mypwd.GesturesInActivity;
import com.bramero.vwechat.ui.im.mypwd.LocusPassCustom;
import com.bramero.vwechat.ui.im.util.Base64;
import com.bramero.vwechat.ui.im.util.FileUtil;
import com.bramero.vwechat.util.AllUtil;
import com.bramero.vwechat.util.URLConnect;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 工具类
 */
public class LoginUtil {

	/**
	 * Looks up corpId in the application's corpMap. Returns true when the parameter value is "1",
	 * or when it is "2" and getIsOpen is also "1". An unknown corpId or any other parameter value
	 * gives false; for example, parameter "2" with isOpen "0" gives false. removCollection clears
	 * corpMap, so this returns false until the map is filled again.
	 */
	public static boolean isHasQX(String corpId) {// 判断是否有权限
		boolean isQX = false;
		CorpModel cm = VWeChatApplication.getInstance().corpMap.get(corpId);
		if (cm != null && "1".equals(cm.getParameterValue())) {
			isQX = true;
		} else if (cm != null && "2".equals(cm.getParameterValue())) {
			if ("1".equals(cm.getIsOpen())) {
				isQX = true;
			}
		}
		return isQX;
	}

	/**
	 * 获取用户登陆名字
	 * 
	 * @param mcontext
	 * @return
	 */
	public static String getLN(Context mcontext) {
		// Uses three fallbacks in order: the ACache "userName" entry, then the application
		// singleton, then the "username" key of the "LOGIN_INFO" preferences, whose default makes
		// the last step yield "" when nothing is stored.
		String userStr = ACache.get(mcontext).getAsString("userName");
		if (userStr == null || "".equals(userStr)) {// 用户不存在
			userStr = VWeChatApplication.getInstance().getUserName();
		}
		if (userStr == null || "".equals(userStr)) {
			SharedPreferences settings = mcontext.getSharedPreferences(
					"LOGIN_INFO", 0);
			userStr = settings.getString("username", "");
		}
		return userStr;
	}

	/**
	 * Same lookup, using the application context so that callers without a Context can use it.
	 */
	public static String getLN() {
		Context mcontext = VWeChatApplication.getInstance()
				.getApplicationContext();
		return getLN(mcontext);
	}

	public static String getMemberID(Context mcontext) {// 获取当前用户的ID
		ACache mCache = ACache.get(mcontext);
		// A cache miss falls back to a WeixinService lookup by the user name from getLN, and "0"
		// when no record is found. The looked-up value is not written back to the cache, so every
		// miss repeats the lookup.
		String memberID = mCache.getAsString("MEMBERID");
		if (StringUtil.isEmpty(memberID)) {
			String telNum = getLN(mcontext);
			WeixinService ws = new WeixinService();
			WeixinInfo wi = ws.getMemberInfoDetailByPhone(telNum, mcontext);
			memberID = (wi == null ? "0" : wi.getId() + "");
		}
		return memberID;
	}

	public static String getMemberID() {// 获取当前用户的ID
		Context mcontext = VWeChatApplication.getInstance()
				.getApplicationContext();
		return getMemberID(mcontext);
	}

	public static String getCustomerID(Context mcontext) {// 获取服务商编号
		ACache mcache= ACache.get(mcontext);
		// Customer info is stored per user under "<user>_CUSTOMERINFO" as a JSON string. The appID
		// field is read from it. A parse error or a missing appID key throws inside the try, and
		// the method then returns "".
		String customerInfo = mcache.getAsString(getLN(mcontext) + "_CUSTOMERINFO");
		String customerID = "";
		if (!StringUtil.isEmpty(customerInfo)) {
			try {
				JSONObject jsonObject = new JSONObject(customerInfo);
				customerID = jsonObject
						.getString("appID");
			} catch (Exception e) {
			}
		}
		return customerID;
	}

	/**
	 * Gesture passwords live in a preferences file named after the LocusPassCustom class, with one
	 * entry per user name. A missing or empty entry counts as having no password.
	 */
	public static boolean isPasswordEmpty(String currentUser) {
		SharedPreferences settings = VWeChatApplication.getInstance()
				.getSharedPreferences(LocusPassCustom.class.getName(), 0);
		String password = settings.getString(currentUser, "");
		return StringUtil.isEmpty(password);
	}

	/**
	 * commit writes synchronously, so isPasswordEmpty sees the new value as soon as this returns.
	 */
	public static void resetPassWord(String currentUser, String password) {
		SharedPreferences settings = VWeChatApplication.getInstance()
				.getSharedPreferences(LocusPassCustom.class.getName(), 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(currentUser, password);
		editor.commit();
	}

	/**
	 * Needs both conditions: ReConnectService must be in the running-service list and
	 * "CURRENT_USER" must be non-empty in the cache. logout removes CURRENT_USER, so this turns
	 * false right after logout even if the service is still listed.
	 */
	public static boolean isWorked(Context mcontext) {
		ACache mcache = ACache.get(mcontext);
		String service2 = ReConnectService.class.getName();
		boolean isWorked = false;
		String userName = StringUtil.doEmpty(mcache
				.getAsString("CURRENT_USER"));
		if (LoginUtil.isServiceRunning(service2) && !StringUtil.isEmpty(userName)) {
			System.out.println("LoginUtil------------------true");
			isWorked = true;
		} else {
			System.out.println("LoginUtil------------------false");
		}
		return isWorked;
	}

	/**
	 * 判断用户是否正常
	 * 
	 * @param ctx
	 * @return
	 */
	public static boolean isWorkedUser(Context ctx) {
		// Looser than isWorked: only a non-empty getLN result is required, and service state is
		// not checked.
		boolean isWorked = false;
		String userName = LoginUtil.getLN(ctx);
		if (StringUtil.isEmpty(userName)) {
			System.out.println("用户不正常");
		} else {
			System.out.println("用户正常");
			isWorked = true;
		}
		return isWorked;
	}

	/**
	 * saveParam1, saveParam2, removeLoginInfo, getParam1 and getParam2 all share the
	 * "LOGININFOFORTASK" preferences file. Readers fall back to false and -1 when a key is
	 * missing, for example after removeLoginInfo.
	 */
	public static void saveParam1(boolean isHasNew) {
		Context ctx = VWeChatApplication.getInstance()
				.getApplicationContext();
		SharedPreferences sharedPre = ctx.getSharedPreferences(
				"LOGININFOFORTASK", 0);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putBoolean("isHasNew", isHasNew);
		editor.commit();
	}

	public static void saveParam2(int taskOpen) {
		Context ctx = VWeChatApplication.getInstance()
				.getApplicationContext();
		SharedPreferences sharedPre = ctx.getSharedPreferences(
				"LOGININFOFORTASK", 0);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putInt("taskOpen", taskOpen);
		editor.commit();
	}

	public static void removeLoginInfo() {
		Context ctx = VWeChatApplication.getInstance()
				.getApplicationContext();
		SharedPreferences sharedPre = ctx.getSharedPreferences(
				"LOGININFOFORTASK", 0);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.remove("isHasNew");
		editor.remove("taskOpen");
		editor.commit();
	}

	public static boolean getParam1() {
		Context ctx = VWeChatApplication.getInstance()
				.getApplicationContext();
		SharedPreferences sharedPre = ctx.getSharedPreferences(
				"LOGININFOFORTASK", 0);
		boolean isHasNew = sharedPre.getBoolean("isHasNew", false);
		return isHasNew;
	}

	public static int getParam2() {
		Context ctx = VWeChatApplication.getInstance()
				.getApplicationContext();
		SharedPreferences sharedPre = ctx.getSharedPreferences(
				"LOGININFOFORTASK", 0);
		int taskOpen = sharedPre.getInt("taskOpen", -1);
		return taskOpen;
	}

	// 判断某个服务是否正在运行的方法
	public static boolean isServiceRunning(String serviceName) {
		Context mContext = VWeChatApplication.getInstance()
				.getApplicationContext();
		boolean isRunning = false;
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// At most 200 running services are listed, so a service beyond that count is reported as
		// not running. The match is on the full class name, and the scan stops at the first hit.
		List<ActivityManager.RunningServiceInfo> serviceList = am
				.getRunningServices(200);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = serviceList.size() - 1; i >= 0; i--) {
			if (serviceList.get(i).service.getClassName().equals(serviceName) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/**
	 * 判断当前应用程序处于前台还是后台
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top activity of the most recent task is examined, and its package is compared
		// with this app's package.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String currentPackageName = cn.getPackageName();
		if (!TextUtils.isEmpty(currentPackageName)
				&& currentPackageName.equals(context.getPackageName())) {
			return true;
		}

		return false;
	}

	public static void startService() {
		Context mcontext = VWeChatApplication.getInstance()
				.getApplicationContext();
		// The chat service is started first, and then the reconnect service is registered for
		// polling through ReConnUtil under its class name as the action string.
		startOnlyChat();// 启动聊天服务
		ReConnUtil.startPollingService(mcontext, ReConnectService.class,
				"com.bramero.vwechat.openfire.service.ReConnectService");// 启动重连服务
	}

	/**
	 * Stops both services and cancels the reconnect polling, passing the same class and action
	 * string that startService registered.
	 */
	public static void stopService() {
		Context mcontext = VWeChatApplication.getInstance()
				.getApplicationContext();
		Intent chatServer = new Intent(mcontext, IMChatService.class);
		mcontext.stopService(chatServer);

		Intent reConnServer = new Intent(mcontext, ReConnectService.class);
		mcontext.stopService(reConnServer);

		ReConnUtil.stopPollingService(mcontext, ReConnectService.class,
				"com.bramero.vwechat.openfire.service.ReConnectService");// 停止重连服务
	}

	public static void startOnlyChat() {
		Context mcontext = VWeChatApplication.getInstance()
				.getApplicationContext();
		Intent chatServer = new Intent(mcontext, IMChatService.class);
		mcontext.startService(chatServer);
	}

	public static void stopOnlyChat() {
	}

	public static void logout(Context mContext, int mtype) {
		// Before anything is cleared, listeners are notified: first the notification-manager
		// broadcast, then "com.bramero.vwechat.V1" carrying mtype as the "type" extra.
		mContext.sendBroadcast(new Intent("IMCHATSERVICE_NOTIFICATION_MANAGER"));
		ACache mcache = ACache.get(mContext);
		Intent is = new Intent("com.bramero.vwechat.V1");
		is.putExtra("type", mtype);
		mContext.sendBroadcast(is);
		stopService();
		XmppConnectionManager.getInstance();
		XmppConnectionManager.type = 0;
		// Turns off auto-login and blanks the stored password entries, so the next start requires
		// a manual login.
		mcache.put("isAuto", "false");
		mcache.put("passWord", "");
		mcache.put("passsww", "");
		VWeChatApplication.getInstance().setUserName("");
		VWeChatApplication.getInstance().wiInfo = null;
		// Clearing the current user forces getCurUserInfo to query WeixinService again for whoever
		// logs in next.
		VWeChatApplication.getInstance().setCurrenUser(null);
		VWeChatApplication.getInstance().setSqliteInstance();
		// Removing CURRENT_USER is what makes isWorked report false after logout.
		mcache.remove("CURRENT_USER");
		VWeChatApplication.getInstance().setAuto(false);
		removCollection();
		// The XMPP connection is dropped only after all local state has been reset, and then
		// getConnection is called on the same manager.
		XmppConnectionManager.getInstance().disconnect();
		XmppConnectionManager.getInstance().getConnection();
	}

	public static void removCollection() {
		// Empties eight application-wide collections, including corpMap, which isHasQX reads, and
		// userMap.
		VWeChatApplication.getInstance().byLoginList.clear();
		VWeChatApplication.getInstance().byItemList.clear();
		VWeChatApplication.getInstance().corpMap.clear();
		VWeChatApplication.getInstance().html5Param.clear();
		VWeChatApplication.getInstance().userMap.clear();
		VWeChatApplication.getInstance().delAPPList.clear();
		VWeChatApplication.getInstance().mapPreset.clear();
		VWeChatApplication.getInstance().msgState.clear();
	}

	/**
	 * Check the Activity
	 * 
	 * @param activityClassName
	 * @return
	 */
	public static boolean isActivityRunning(String activityClassName) {
		ActivityManager activityManager = (ActivityManager) VWeChatApplication
				.getInstance().getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> info = activityManager
				.getRunningTasks(1);
		// Only the top activity of the top task is compared. An instance lower in the back stack
		// therefore counts as not running, and so startGestures may launch another one.
		if (info != null && info.size() > 0) {
			ComponentName component = info.get(0).topActivity;
			if (activityClassName.equals(component.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public static void startGestures(Context context) {
		ACache mcache = ACache.get(context);
		// The flag is stored per user under "<user>_Gestures". A missing, empty or "true" value
		// lets the prompt proceed, while any other value such as "false" suppresses it.
		String isG = mcache.getAsString(LoginUtil.getLN(context) + "_Gestures");
		if (!StringUtil.isEmpty(isG) && !"true".equals(isG)) {
			return;
		}
		// Skips the launch when the gesture screen is already on top, so that repeated calls do
		// not stack copies of it.
		if (isActivityRunning(GesturesInActivity.class.getName())) {
			return;
		}
		Intent aintent = new Intent(context, GesturesInActivity.class);
		context.startActivity(aintent);
	}

	/**
	 * 手势密码是否运行中
	 * @return
	 */
	public static boolean getGesturesRun() {
		if (isActivityRunning(GesturesInActivity.class.getName())) {
			return true;
		}
		return false;
	}

	/**
	 * 检查手势密码
	 * 
	 * @param context
	 */
	public static void checkGestures(Context context) {
		ACache mCache = ACache.get(context);
		// Nothing is prompted unless the current user has a stored gesture password. Otherwise the
		// auto flag is cleared.
		if (!isPasswordEmpty(getLN(context))) {
			if (VWeChatApplication.getInstance().isAuto) {
				startGestures(context);
			} else if (VWeChatApplication.getInstance().isGoBack()) {// 是否是返回操作
				String num = mCache.getAsString("GO_BACK_TIME");
				if (!StringUtil.isEmpty(num)) {
					// GO_BACK_TIME is read as epoch milliseconds, and the limit is 5 * 60 * 1000 =
					// 300000 ms. For example, stored 1000000 and now 1400000 gives a difference of
					// 400000, which exceeds the limit, so the prompt is shown.
					if ((System.currentTimeMillis() - new Long(num)) > 5 * 60 * 1000) {// 时间超过5分钟
						startGestures(context);
					}
				}
			}
		} else {
			VWeChatApplication.getInstance().setAuto(false);
		}
		// The go-back flag is reset on every path, so the next check treats the resume as fresh
		// unless the flag is set again.
		VWeChatApplication.getInstance().setGoBack(false);
	}

	public static void startOffline(Context mcontext) {
		Intent chatServer = new Intent(mcontext, OfflineMsgService.class);
		mcontext.startService(chatServer);
	}

	public static String getCorpLogo() {
		Context mcontext = VWeChatApplication.getInstance()
				.getApplicationContext();

		// Builds the logo path on external storage as "/V_WeChat/.Logo/<ENTERPRISE_INFO>.png", the
		// same name that downLoadLogo uses. Returns "" when that file does not exist yet.
		String filepath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/V_WeChat/.Logo/";
		String corpId = ACache.get(mcontext).getAsString(
				"ENTERPRISE_INFO");
		File filepic = new File(filepath, corpId + ".png");
		if (filepic.exists()) {
			return filepic.getAbsolutePath();
		} else {
			return "";
		}
	}

	/**
	 * 开始下载超时
	 * 
	 * @param filePath
	 * @param fileName
	 * @param logoTime
	 */
	public static void startMonitorByLogo(String filePath, String fileName,
			String logoTime) {
		// Schedules a repeating broadcast to PushAlarmReceiver that fires at once and then every
		// 60 * 1000 ms on elapsed realtime, without waking the device. The extras carry what the
		// receiver needs to retry the logo download.
		Context mcontext = VWeChatApplication.getInstance()
				.getApplicationContext();
		AlarmManager am = (AlarmManager) mcontext
				.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(mcontext, PushAlarmReceiver.class);
		i.setAction("com.bramero.vwechat.alarmforservice.action");
		i.putExtra("filePath", filePath);
		i.putExtra("fileName", fileName);
		i.putExtra("logoTime", logoTime);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mcontext, 0, i,
				0);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime(), 60 * 1000, pendingIntent);
	}

	/**
	 * 关闭下载超时
	 */
	public static void stopMonitorByLogo() {
		// Cancels the retry alarm. Cancelling works because the action, target component and
		// request code 0 match startMonitorByLogo. Intent extras are ignored when PendingIntents
		// are matched, so they need not be repeated.
		Context mcontext = VWeChatApplication.getInstance()
				.getApplicationContext();
		AlarmManager am = (AlarmManager) mcontext
				.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(mcontext, PushAlarmReceiver.class);
		i.setAction("com.bramero.vwechat.alarmforservice.action");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mcontext, 0, i,
				0);
		am.cancel(pendingIntent);
	}

	public static void sendCloseLogin(Context context) {
		// Listeners on Constant.LOGIN_BROAD receive IS_CLOSE = true.
		Intent intent = new Intent(Constant.LOGIN_BROAD);
		intent.putExtra("IS_CLOSE", true);
		context.sendBroadcast(intent);
	}

	/**
	 * 获取行数
	 * 
	 * @return
	 */
	public static int getLinerNum() {
		int line = 0;
		try {
			// When the runtime supplies no stack trace, the index access throws, and the catch
			// leaves the result at 0.
			line = new Exception().getStackTrace()[0].getLineNumber();
		} catch (Exception e) {
		}
		return line;
	}

	public static String getTranscoding(String msgJson) {
		String msgj = msgJson;
		// Newlines are stripped and spaces are turned into '+', the Base64 character that form URL
		// encoding turns into a space. If decoding fails, the cleaned but still encoded text is
		// returned. The decoded bytes use the platform default charset.
		msgj = msgj.replaceAll("\n", "").replaceAll(" ", "+");
		try {
			msgj = new String(Base64.decode(msgj));
		} catch (Exception e) {
		}
		return msgj;
	}

	public static final String FEEDBACK_SIGN="KH_FK";//问题反馈
	public static final String IMS_SING="IMS";

	/**
	 * Sync timestamps are kept per local database, under the database name plus a suffix: _m, _e,
	 * _md, _act or _ed. Each getter passes its value through StringUtil.doEmpty, and the Long
	 * variants below compare that result with "".
	 */
	public static String getMemberTime(Context ctx){
		ACache mcache= ACache.get(ctx);
		String memberTime=mcache.getAsString(URLConnect.getSqliteName(ctx)+"_m");
		return StringUtil.doEmpty(memberTime);
	}

	public static String getOrgInfoTime(Context ctx){
		ACache mcache= ACache.get(ctx);
		String memberTime=mcache.getAsString(URLConnect.getSqliteName(ctx)+"_e");
		return StringUtil.doEmpty(memberTime);
	}

	public static String getMemberDelTime(Context ctx){
		ACache mcache= ACache.get(ctx);
		String memberTime=mcache.getAsString(URLConnect.getSqliteName(ctx)+"_md");
		return StringUtil.doEmpty(memberTime);
	}

	public static String getActivateTime(Context ctx){
		ACache mcache= ACache.get(ctx);
		String memberTime=mcache.getAsString(URLConnect.getSqliteName(ctx)+"_act");
		return StringUtil.doEmpty(memberTime);
	}


	public static String getOrgInfoDelTime(Context ctx){
		ACache mcache= ACache.get(ctx);
		String memberTime=mcache.getAsString(URLConnect.getSqliteName(ctx)+"_ed");
		return StringUtil.doEmpty(memberTime);
	}

	public static long getMemberTimeLong(Context ctx){
		// "" maps to 0, and any other value goes through Long.parseLong, which throws on
		// non-numeric text. The getter is called twice, so the cache is read twice.
		return "".equals(getMemberTime(ctx))?0:Long.parseLong(getMemberTime(ctx));
	}

	public static long getOrgInfoTimeLong(Context ctx){
		return "".equals(getOrgInfoTime(ctx))?0:Long.parseLong(getOrgInfoTime(ctx));
	}

	public static long getMemberDelTimeLong(Context ctx){
		return "".equals(getMemberDelTime(ctx))?0:Long.parseLong(getMemberDelTime(ctx));
	}

	public static long getOrgInfoDelTimeLong(Context ctx){
		return "".equals(getOrgInfoDelTime(ctx))?0:Long.parseLong(getOrgInfoDelTime(ctx));
	}

	/**
	 * 是否正确
	 * @param ctx
	 * @return
     */
	public static boolean isNormal(Context ctx){
		boolean isNormal=true;

		// Returns false only when both the org and member timestamps are empty; either one alone
		// is enough for true.
		if(StringUtil.isEmpty(getOrgInfoTime(ctx))&&StringUtil.isEmpty(getMemberTime(ctx))){

			return false;
		}

		return isNormal;

	}


	/**
	 * Removes the member and org timestamps and their delete timestamps, leaving the _act key in
	 * place.
	 */
	public static void removeOrgAndMem(){
		Context ctx=VWeChatApplication.getInstance().getApplicationContext();
		ACache mcache=ACache.get(ctx);
		mcache.remove(URLConnect.getSqliteName(ctx)+"_m");
		mcache.remove(URLConnect.getSqliteName(ctx)+"_e");
		mcache.remove(URLConnect.getSqliteName(ctx)+"_md");
		mcache.remove(URLConnect.getSqliteName(ctx)+"_ed");
	}

	/**
	 * 每次请求通讯录时提取一个用户返回，为了减少查询的次数，直接缓存到全局变量里面
	 * 
	 * @param ctx
	 * @return
	 */
	public static WeixinInfo getCurUserInfo(Context ctx) {
		// The first successful lookup is cached on the singleton. A null result is not cached, so
		// the next call queries again, and logout clears the cached value.
		WeixinInfo wi = VWeChatApplication.getInstance().getCurrenUser();
		if (wi == null) {
			WeixinService ws = new WeixinService();
			wi = ws.getMemberInfo(LoginUtil.getLN(ctx), ctx);
			VWeChatApplication.getInstance().setCurrenUser(wi);
		}
		return wi;
	}

	public static int getCurUserRole(Context ctx) {
		// Falls back to role 0 when no user info can be found.
		int rl = 0;
		WeixinInfo wi = getCurUserInfo(ctx);
		if (wi != null) {
			rl = wi.getRoleAuth();
		}
		return rl;
	}

	/**
	 * 获取访问权限和发布权限(包含判断)
	 * 
	 * @param ctx
	 * @param rl
	 * @param visType
	 * @return
	 */
	public static int getRuleInfo(Context ctx, int rl, int visType) {
		// Passes rl through only when the current role is 0 or visType is 2, and returns 0
		// otherwise. For example, role 1 with visType 1 gives 0, and role 1 with visType 2 gives
		// rl.
		int wo = 0;
		if (getCurUserRole(ctx) == 0 || visType == 2) {
			wo = rl;
		}
		return wo;
	}

	public static String getCorpID(Context mcontext) {
		// Returns the raw ENTERPRISE_INFO cache entry, which may be null when nothing has been
		// stored.
		String corp = ACache.get(mcontext).getAsString(
				"ENTERPRISE_INFO");
		return corp;
	}
	
	public static String getCorpID(ACache mcache) {
		String corp = mcache.getAsString(
				"ENTERPRISE_INFO");
		return corp;
	}
	
	public static void requestGroup(final String userName) {
		// Runs checkUpAddressUtil.checkFlush off the main thread for the given user. The execute
		// parameters are unused.
		new AsyncTask<String, Integer, Void>() {
			@Override
			protected Void doInBackground(String... params) {
				checkUpAddressUtil.checkFlush(userName, "");
				return null;
			}
		}.execute();
	}
	
	
	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Requires a connected active network whose state is CONNECTED.
		if (cm != null) {
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 获取网络类型
	 * @return strNetworkType
	 */
	public static String GetNetworkType() {
		Context ctx = VWeChatApplication.getInstance();
		// Returns "WIFI", "2G", "3G" or "4G". An unlisted mobile subtype returns its raw subtype
		// name, and a connected network of another type returns "". Separate Chinese strings are
		// returned when no network is connected and when an exception occurs.
		String strNetworkType = "";
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					strNetworkType = "WIFI";
				} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					String _strSubTypeName = networkInfo.getSubtypeName();
					int networkType = networkInfo.getSubtype();
					switch (networkType) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        strNetworkType = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        strNetworkType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        strNetworkType = "4G";
                        break;
                    default:
                        // For subtypes outside the listed constants, the subtype name decides the
                        // result: TD-SCDMA, WCDMA and CDMA2000 are reported as "3G",
                        // case-insensitively.
                        if (_strSubTypeName.equalsIgnoreCase("TD-SCDMA")
                                || _strSubTypeName.equalsIgnoreCase("WCDMA")
                                || _strSubTypeName.equalsIgnoreCase("CDMA2000")
                                ) {
                            strNetworkType = "3G";
                        } else {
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
	
	public static void getSqliteInstance(final Context ctx) {
		new AsyncTask<String, Integer, Void>() {
			@Override
			protected Void doInBackground(String... params) {
				// Resets and then re-creates the database instance on a background thread, so
				// callers do not block on opening it.
				VWeChatApplication.getInstance().setSqliteInstance();
				VWeChatApplication.getInstance().getSqliteInstance(ctx);
				return null;
			}
		}.execute();
	}


	public static void getOtherParam(final Context ctx) {
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				// Sends the user name and enterprise id, wrapped by AESUtil.getMapAes with code
				// "9002", to the VGP URL in the background.
				HashMap<String, String> param = new HashMap<String, String>();

				param.put("username", LoginUtil.getLN(ctx));
				param.put("corpId", LoginUtil.getCorpID(ctx));
				HashMap<String, String> paramRequst = new HashMap<String, String>();
				paramRequst.putAll(AESUtil.getMapAes(ctx, "9002", param));
				String jsonStr = URLClientUtil.AccessWeb(paramRequst, URLConnect.getVGPUrl(ctx));
				return jsonStr;
			}

			@Override
			protected void onPostExecute(final String response) {

				if (!StringUtil.isEmpty(response)) {
					try {
						// onPostExecute runs on the main thread. A malformed response or any
						// failure while parsing is swallowed, and the cache is then left
						// unchanged.
						com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(response);
						if (jsonObject != null) {
							ACache mCache = ACache.get(ctx);
							String JSHStatus = jsonObject.getString("response_code");
							com.alibaba.fastjson.JSONObject body = AllUtil.getNeedJson(ctx, jsonObject);
							// Only response code "0000" stores CLIQUE_ID, logoPath and logoTime,
							// with getValue turning failures into "". The logo download is then
							// started from those cached values.
							if ("0000".equals(JSHStatus)) {
								mCache.put("CLIQUE_ID",getValue(body, "CLIQUE_ID"));
								mCache.put("logoPath",getValue(body, "logoPath"));
								mCache.put("logoTime",getValue(body, "logoTime"));
								downLoadLogo(ctx,mCache);

							}
						}
					} catch (Exception e) {}
				}
			}
		}.execute();
	}

	private static void downLoadLogo(final Context ctx,final ACache mcache) {
		new Thread() {
			public void run() {
				// The cache key for the last downloaded logo time is the png file name itself,
				// "<ENTERPRISE_INFO>.png".
				String fileName= mcache.getAsString("ENTERPRISE_INFO")+".png";
				String logoNewTime = mcache.getAsString("logoTime");
				String logoNowTime = mcache.getAsString(fileName);
				String logoPath=mcache.getAsString("logoPath");
				if (logoNowTime == null) {
					logoNowTime = "";
				}
				// Downloads only when no time has been recorded or the recorded time differs from
				// the server's. For example, recorded "A" and new "B" triggers a download, while
				// "B" and "B" skips it.
				if ("".equals(logoNowTime) || !logoNowTime.equals(logoNewTime)) {
					String url = logoPath;
					if (StringUtil.isEmpty(url)) {// 图片路径是空则不下载
						return;
					}
					VWeChatApplication.getInstance().setgCount(0);
					// Paths without "http" are treated as relative and prefixed with the base URL
					// from URLConnect.getUrl. Paths starting with https also contain "http" and
					// are used as they are.
					if (!StringUtil.isEmpty(url) && !url.contains("http")) {
						url = URLConnect.getUrl(ctx) + "/" + url;
					}
					boolean isSuccess = FileUtil.loadImageFromUrl(url, fileName);
					if (!isSuccess) {
						// On failure the repeating retry alarm is scheduled with the old time. On
						// success the new time is recorded, so the next getOtherParam call skips
						// the download.
						startMonitorByLogo(url, fileName, logoNowTime);// 下载失败
					} else {
						mcache.put(fileName,logoNewTime);
					}
				}
			};
		}.start();
	}

	public static String getValue(com.alibaba.fastjson.JSONObject response, String msg) {
		String s = "";
		try {
			// A JSONException is turned into "". Other outcomes of the lookup are returned as they
			// are.
			s = response.getString(msg);
		} catch (JSONException e) {
		}
		return s;
	}


	/**
	 * 显示网络未连接
	 * @param ctx
	 */
	public static void showNotConn(Context ctx){
		// Action "com.bramero.vwechat.V2" with type 14 asks listeners to show the not-connected
		// notice. closeNotConn sends type 15 to hide it. A null context does nothing.
		if(ctx!=null){
		Intent it=new Intent("com.bramero.vwechat.V2");
		it.putExtra("type",14);
		ctx.sendBroadcast(it);
		}
	}

	/**
	 * 关闭网络未连接
	 * @param ctx
	 */
	public static void closeNotConn(Context ctx){
		if (ctx != null) {
		Intent it=new Intent("com.bramero.vwechat.V2");
		it.putExtra("type",15);
		ctx.sendBroadcast(it);
		}
	}

	/**
	 * 处理通讯录信息
	 * @param ctx
	 * @param wService
     */
	public static synchronized void ObtainDataRabit(final Context ctx,final WeixinService wService){
		// synchronized covers only the creation of the thread. Two calls can therefore start sync
		// threads that run at the same time.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The upload carries the full local member and org data and the last sync
					// times, zipped and wrapped with code "5005".
					VWeChatApplication.getInstance().setSqliteInstance();
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("telNum",LoginUtil.getLN(ctx));
					param.put("allMemberInfo",wService.SelectMemberInfo());
					param.put("allOrgInfo",wService.SelectOrgInfo());
					param.put("memberTime",LoginUtil.getMemberTime(ctx));
					param.put("orgTime", LoginUtil.getOrgInfoTime(ctx));
					HashMap<String, String> paramRequst = new HashMap<String, String>();
					paramRequst.putAll(AESUtil.getMapAesZip(ctx, "5005",param));
					String jsonStr = URLClientUtil.AccessWeb(paramRequst, URLConnect.getVGPUrl(ctx));
					FileUtil.writeMyLogAddress("传参请求-------------------执行完毕");
					System.out.println("垃圾处理传参请求-------------------执行完毕");
					// Reads response_body through AllUtil.getJson. A null or malformed reply
					// throws here and is swallowed below, so nothing is applied and no refresh
					// broadcast is sent.
					com.alibaba.fastjson.JSONObject body = AllUtil.getJson(ctx, JSON.parseObject(jsonStr).getString("response_body"), -1);
					//更新组织信息
					List<String> enterpriseList = JSON.parseArray(body.getString("enterpriseVOList"), String.class);
					// Changes are applied in a fixed order: org upserts, member upserts, org
					// deletions, then member deletions. Any exception stops the remaining steps.
					wService.inOrUpOrgInfo(ctx, enterpriseList);
					//更新成员信息
					List<String> memberInfoList = JSON.parseArray(body.getString("memberInfoVOList"), String.class);
					wService.inOrUpMemberInfoByValue(ctx, memberInfoList);
					//删除组织信息
					List<Integer> oDel = JSON.parseArray(body.getString("orgDeleteInfo"), Integer.class);
					wService.delEnterPrise(ctx, oDel);
					//删除成员信息
					List<Integer> mDel = JSON.parseArray(body.getString("memberDeleteInfo"), Integer.class);
					wService.delMember(ctx, mDel);
					FileUtil.writeMyLogAddress("数据处理-------------------执行完毕");
					System.out.println("垃圾处理数据处理-------------------执行完毕");
					// The "com.bramero.WeixinAddressActivity" broadcast is sent only after all
					// four updates have succeeded.
					ctx.sendBroadcast(new Intent("com.bramero.WeixinAddressActivity"));
				}catch (Exception e){}
			}
		}).start();
	}


}
