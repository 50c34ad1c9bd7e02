/*
 * Static front end for the pedometer service. init stores the context and app key and saves the
 * key in the "pedometer_sdk" preferences. It then turns the bundled plugin file into an apk path,
 * creates a class loader for it cached under the host package name, and starts StepService only in
 * the main process. Most other methods check that StepService has published its instance and
 * forward to it. When it has not, they return 0, null or a default, or do nothing. The static
 * mContext set by init is read by loadPlugin, startStepServiceWithStartAction and
 * getStepDataByDate, so init must come first.
 */
package cn.zendarel.shanpao.pedometerlib;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import cn.zendarel.shanpao.pedometerlib.callback.ResposeCallBack;
import cn.zendarel.shanpao.pedometerlib.callback.StepCallback;
import cn.zendarel.shanpao.pedometerlib.entity.UserStepInfoEntity;
import cn.zendarel.shanpao.pedometerlib.utils.DeviceUtil;
import cn.zendarel.shanpao.pedometerlib.utils.PLog;
import cn.zendarel.shanpao.pedometerlib.utils.PluginUtil;
import cn.zendarel.shanpao.pedometerlib.utils.SoLibManager;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 单例模式
 * 
 */
public class StepManager {
	/**
	 * Mode values 1 to 5 are passed unchanged to StepService.dealActionSensorChanged; 1 is also
	 * the fallback mode when no service or plugin is available.
	 */
	public static final int STEP_MODE_AUTO = 1;
	// 通知栏显示今日步数
	public static final String NOTIFICATION_TODAY_STEP = "today_step";
	// 通知栏显示今日目标步数
	public static final String NOTIFICATION_TARGET_STEP = "target_step";
	public static final int STEP_MODE_NORMAL = 2;
	public static final int STEP_MODE_SAVE_POWER = 3;
	public static final int STEP_MODE_EXTREME_SAVE_POWER = 4;
	public static final int STEP_MODE_DEVICE_HEALTH = 5;//设备自带Health优化
	/**
	 * Created on the first getInstance call; the static fields below are shared by every caller.
	 */
	private static StepManager instance;
	/**
	 * Set only by init; the plugin loading, service start and getStepDataByDate paths dereference
	 * it, so they need init to have run.
	 */
	private static Context mContext;
	/**
	 * Never null: setUserIdentity stores the empty string for null or blank input.
	 */
	private static String mUserIdentity = "";
	/**
	 * Set by init, then put in the start intent and passed to the step data query.
	 */
	private static String mAppkey = "";
	
	/**
	 * Absolute path of the private "pluginlib" directory, recomputed on each loadPlugin call and
	 * used as the target for copied native libraries.
	 */
	private  String mNativeLibDir = null;
	/**
	 * Loaders keyed by a caller-chosen name; the first loader made for a key is returned for that
	 * key from then on, whatever path is passed later.
	 */
	private final HashMap<String, DexClassLoader> mClassLoaderHolder = new HashMap<String, DexClassLoader>();
	
	/**
	 * Returns the same instance after the first call; there is no locking around creation.
	 */
	public static StepManager getInstance() {
		if (instance == null) {
			instance = new StepManager();
		}
		return instance;
	}
	
	/**
	 * Order matters: mContext must be set before loadPlugin reads it, and mAppkey before the start
	 * intent is built. commit writes the key synchronously. The plugin is prepared in every
	 * process, but the service starts only when the process name equals the package name. If
	 * getCurProcessName finds no match it returns null, equals fails, and nothing starts.
	 */
	public static void init(Context context, String appkey, boolean isForeground) {
		mContext = context;
		mAppkey = appkey;
		// 存储appkey
		SharedPreferences prefs = mContext.getSharedPreferences(
				"pedometer_sdk", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("app_key", appkey);
		editor.commit();
		
		// Passes false, so native libraries are not copied out of the plugin here.
		String apkPath = StepManager.getInstance().loadPlugin("libpedometer.apk", false);
		
		// 当SDK集成到app，PackageName为app的包名
		if (context.getPackageName().equals(getCurProcessName(context))) {
			startStepServiceWithStartAction(context, apkPath, isForeground);
		}
	}
	
	/**
	 * Scans the running processes for this pid and returns its name, or null when no entry
	 * matches.
	 */
	private static String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
				.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}
	
	/**
	 * Sets mNativeLibDir, gets the apk path from PluginUtil, and registers a loader under the host
	 * package name. Because loaders are cached by that name, a later call with a different apk
	 * reuses the first loader. Native libraries are copied only when doExtract is true.
	 */
	private String loadPlugin(String apkFileName, boolean doExtract){
		mNativeLibDir = mContext.getDir("pluginlib", Context.MODE_PRIVATE).getAbsolutePath();
		PLog.debug("mNativeLibDir=" + mNativeLibDir);
		String apkPath = PluginUtil.soToApk(mContext, apkFileName);
		getDexClassLoader(mContext.getPackageName(),apkPath);
		
		if(doExtract){
			copySoLib(apkPath);
		}
		return apkPath;
	}
	
	/**
	 * On a cache hit pluginPath is ignored. Otherwise the loader reads pluginPath, writes
	 * optimized dex into the private "dex" directory, gets no native library path, and uses the
	 * app's class loader as parent.
	 */
	public DexClassLoader getDexClassLoader(String key, String pluginPath){
		DexClassLoader pluginDexClassLoader = null;

		if(mClassLoaderHolder.get(key) != null)
		{
			PLog.debug("mClassLoaderHolder.get(name)=" + mClassLoaderHolder.get(key));
			pluginDexClassLoader = mClassLoaderHolder.get(key);
		}
		else{
			String dexoutputDir = mContext.getDir("dex", Context.MODE_PRIVATE).getAbsolutePath();
			pluginDexClassLoader = new DexClassLoader(pluginPath, 
					dexoutputDir,
                     /* native library path */null, 
                     mContext.getClassLoader());
			mClassLoaderHolder.put(key, pluginDexClassLoader);
			PLog.debug("success loaded=" +  pluginDexClassLoader);
		}
		
		return pluginDexClassLoader;
	}
	
	/**
	 * Any exception is logged and swallowed, so a failed copy does not stop plugin loading.
	 */
	private void copySoLib(String pluginApkPath){
		try {
			SoLibManager.getSoLoader().copyPluginSoLib(mContext, pluginApkPath, mNativeLibDir);
		} catch (Exception e) {
			PLog.debug(e.toString());
		}
	}
	
	/**
	 * Returns early when init has not set mContext. It deletes only top-level entries whose
	 * absolute path contains "libpedometer", in both the "sdk_plugins" and "dex" directories, and
	 * ignores each delete result.
	 */
	private void clearPluginOldCache(){
		if(mContext == null)
			return;
		
		File dexDir = mContext.getDir("dex", Context.MODE_PRIVATE);
		File pluginDir = mContext.getDir("sdk_plugins",Context.MODE_PRIVATE);
		
		if(pluginDir.exists() && pluginDir.isDirectory()){
			File files[] = pluginDir.listFiles();
			for(File file : files){
				String path = file.getAbsolutePath();
				if(!TextUtils.isEmpty(path) && path.contains("libpedometer")){
					file.delete();
				}
			}
		}
		
		if(dexDir.exists() && dexDir.isDirectory()){
			File files[] = dexDir.listFiles();
			for(File file : files){
				String path = file.getAbsolutePath();
				if(!TextUtils.isEmpty(path) && path.contains("libpedometer")){
					file.delete();
				}
			}
		}
	}

	/**
	 * 验证计步服务的是否运行
	 * @return true，正在运行，false未运行
	 */
	public static boolean verifyStepServiceRunningState() {
		// True once StepService.onStartCommand has run with a non-null intent, until the service's
		// onDestroy.
		if(StepService.getInstance() != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * 更新当前Service里的所有的缓存数据到内存和Sqlite里，注意要在判断计步服务是否正常运行时再调用该方法
	 */
	public static void updateCurrentSteps() {
		// Silently does nothing when the service is not running; the same guard applies to every
		// forwarding setter below.
		if(verifyStepServiceRunningState()) {
			StepService.getInstance().updateCurrentSteps();
		}
	}
	
	/**
	 * 获取当前运动距离，单位是米
	 * @return 当前运动距离
	 */
	public static int getDistance() {
		// Returns 0 both when the service is stopped and, inside StepService, when no plugin is
		// attached. A 0 result therefore does not tell no movement apart from no service; the
		// other numeric getters here behave the same way.
		if(!verifyStepServiceRunningState()) {
			return 0;
		}
		return StepService.getInstance().getDistance();
	}
	
	/**
	 * 根据身高体重计算当前运动消耗的卡路里
	 * @param weight 体重，单位千克
	 * @param height  身高，单位厘米
	 * @return 当前运动消耗的卡路里
	 */
	public static int getUserCalorie(float weight,float height) {
		if(!verifyStepServiceRunningState()) {
			return 0;
		}
		return StepService.getInstance().getUserStepCalorie(weight, height);
	}
	
	/**
	 * 获取当天运动的步数，注意要在判断计步服务是否正常运行时再调用该方法
	 * @return 当天走的步数
	 */
	public static int getTodaySteps() {
		if(!verifyStepServiceRunningState()) {
			return 0;
		}
		return StepService.getInstance().getTodaySteps();
	}
	
	/**
	 * 设置当天目标步数
	 * @param stepSum 目标步数
	 */
	public static void setTodayTargetSteps(int stepSum) {
		if(verifyStepServiceRunningState()) {
			StepService.getInstance().setTodayTargetSteps(stepSum);
		}
	}
	
	/**
	 * 设置当天开始步数
	 * @param stepSum 当天的总步数
	 */
	public static void setTodaySteps(int stepSum) {
		if(verifyStepServiceRunningState()) {
			StepService.getInstance().setTodaySteps(stepSum);
		}
	}
	
	/**
	 * 清能当前Service运动的数据记录，注意要在判断计步服务是否正常运行时再调用该方法
	 */
	public static void clearCurrentStepData() {
		if(verifyStepServiceRunningState()) {
			StepService.getInstance().clearStepData();
		}
	}

	/**
	 * 向Service注册一个监听计步的callback，注意要在判断计步服务是否正常运行时再调用该方法
	 * @param callback
	 */
	public static void registerCallback(StepCallback callback) {
		if(verifyStepServiceRunningState()) {
			 StepService.getInstance().registerCallback(callback);
		}
	}

	/**
	 * 取消步数事件监听器，注意要在判断计步服务是否正常运行时再调用该方法
	 * @param callback
	 */
	public static void unregisterCallback(StepCallback callback) {
		if(verifyStepServiceRunningState()) {
			StepService.getInstance().unregisterCallback(callback);
		}
		
	}

	/**
	 * 显示步数到通知栏，注意要在判断计步服务是否正常运行时再调用该方法
	 */
	public static void showStepNotification() {
		if(verifyStepServiceRunningState()) {
			StepService.getInstance().showStepNotification();
		}
	}
	
	/**
	 * 初始化当日的计步数（注意比如用户登录时，需要调用该方法设定当前步数）
	 * @param stepSum 当天总步数
	 */
	public static void initTodaySteps(int stepSum) {
		if(verifyStepServiceRunningState()) {
			StepService.getInstance().initTodaySteps(stepSum);
		}
	}
	
	/**
	 * 获取记录的有效步数时间，单位毫秒
	 * @return 记录的有效步数时间，单位毫秒
	 */
	public static long getEffectiveStepTimeInMillis() {
		if(!verifyStepServiceRunningState()) {
			return 0;
		}
		return StepService.getInstance().getEffectiveStepTimeInMillis();
	}

	/**
	 * 计步模式
	 * @param context 业务
	 * @param defaultMode 默认模式
	 * @return
	 */
	public static int getSettingSensorType(Context context, int defaultMode) {
		// Returns defaultMode only while the service is stopped. A running service without a
		// plugin returns 1 instead, not defaultMode.
		if(verifyStepServiceRunningState()) {
			return StepService.getInstance().getSettingSensorType(context, defaultMode);
		}
		return defaultMode;
	}

	/**
	 * 计步模式入口
	 * @param context 业务
	 * @return 模式
	 */
	public static int getSettingSensorType(Context context) {
		// STEP_MODE_AUTO (1) matches StepService's own fallback of 1 when no plugin is attached.
		if(!verifyStepServiceRunningState()) {
			return STEP_MODE_AUTO;
		}
		return StepService.getInstance().getSettingSensorType(context);
	}

	/**
	 * 获取未上传的计步数据
	 * @param context 业务
	 * @return 数据
	 */
	public static List<UserStepInfoEntity> getUnUnloadedStepData(Context context) {
		// Returns null while the service is not running, and until a plugin is attached.
		if(!verifyStepServiceRunningState()) {
			return null;
		}
		return StepService.getInstance().getUnUnloadedStepData(context);
	}

	/**
	 * 启动Service
	 * @param context 业务
	 */
	public static void startStepServiceWithStartAction(Context context, String pluginPath, boolean isForeground) {
		// Package info is read through the static mContext, not the context argument, so init must
		// have run. getStartIntent also stores isForeground in a static field that
		// StepService.onCreate reads, which is why the intent is built before startService.
		if(context==null)
		return;

		PackageInfo packageInfo = PluginUtil.getPluginPackageInfo(mContext, pluginPath);

		Intent intent = StepService.getStartIntent(context, mAppkey, packageInfo.versionCode, pluginPath, isForeground);
		context.startService(intent);
		PLog.debug("--startService packageInfo.versionCode=" + packageInfo.versionCode);

	}

	public static void startStepService(Context context){
		if(context==null)
		return;
		// Sends no action and none of the key, path or version extras that getStartIntent adds,
		// and leaves StepService's static foreground flag as it was.
		Intent intent=new Intent(context, StepService.class);
		context.startService(intent);
	}

	/**
	 * 当用户登录和注销时应该调用该方法，更新userIdentity
	 * 
	 * @param userIdentity
	 */
	public static void userIdentityChanged(String userIdentity) {

		// The identity is stored only while the service runs. Otherwise the call is dropped and
		// getUserIdentity keeps returning the previous value.
		if (verifyStepServiceRunningState()) {
			setUserIdentity(userIdentity);
			StepService.getInstance().userIdentityChanged(mUserIdentity);
		}
	}

	public static String getUserIdentity() {
		return mUserIdentity;
	}

	private static void setUserIdentity(String userIdentity) {
		// Null or whitespace-only input such as "  " becomes the empty string; other values are
		// stored as given, without trimming.
		if (userIdentity == null || "".equals(userIdentity.trim())) {
			mUserIdentity = "";
		} else {
			mUserIdentity = userIdentity;
		}
	}

	/**
	 * 开启关闭 通知栏
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static void runNotificationCloseService(Context context, int notifyId) {
		// The id is attached as "notify_id" only when positive. StepService passes 1500, the id of
		// its foreground notification.
		if (context == null)
			return;
		Intent intent = new Intent(context, NotificationCloseService.class);
		if (notifyId > 0) {
			intent.putExtra("notify_id", notifyId);
		}
		context.startService(intent);
	}

	public static void destroy(){
		// Only the plugin teardown and instance reset run; the service is not stopped through the
		// system. A later onStartCommand with an intent publishes the instance again.
		if (verifyStepServiceRunningState()) {
			// Calls the teardown directly, which also clears the service instance, so later running
			// checks return false.
			StepService.getInstance().onDestroy();
		}
	}

	/**
	 * 切换到自动计步
	 */
	public static void switchToStepModeAuto(){
		// Each mode switch forwards one constant; StepService drops it when no plugin is attached.
		if (verifyStepServiceRunningState()) {
			int sensorType = StepManager.STEP_MODE_AUTO;
			StepService.getInstance().dealActionSensorChanged(sensorType);
			PLog.debug("StepManager switchToStepModeAuto1");
		}
	}

	/**
	 * 切换到普通计步
	 */
	public static void switchToStepModeNormal(){
		if (verifyStepServiceRunningState()) {
			int sensorType = StepManager.STEP_MODE_NORMAL;
			StepService.getInstance().dealActionSensorChanged(sensorType);
		}
	}

	/**
	 * 切换到省电计步
	 */
	public static void switchToStepModeSavePower(){
		if (verifyStepServiceRunningState()) {
			int sensorType = StepManager.STEP_MODE_SAVE_POWER;
			StepService.getInstance().dealActionSensorChanged(sensorType);
		}
	}

	/**
	 * 切换到极致省电计步
	 */
	public static void switchToStepModeExtremeSavePower(){
		if (verifyStepServiceRunningState()) {
			int sensorType = StepManager.STEP_MODE_EXTREME_SAVE_POWER;
			StepService.getInstance().dealActionSensorChanged(sensorType);
		}
	}

	/**
	 * 切换到设备自带计步
	 */
	public static void switchToStepModeDevice(){
		if (verifyStepServiceRunningState()) {
			int sensorType = StepManager.STEP_MODE_DEVICE_HEALTH;
			StepService.getInstance().dealActionSensorChanged(sensorType);
		}
	}

	/**
	 * 是否支持通常计步
	 */
	public static boolean isSupportStepNormal(Context context) {
		// Normal mode is reported as supported whenever a context is given; only null gives false.
		if (context == null) {
			return false;
		}
		return true;
	}

	/**
	 * 是否支持省电计步
	 */
	public static boolean isSupportStepSavePower(Context context) {
		if (context == null) {
			return false;
		}
		return DeviceUtil.isSupportStepDetectorSensor(context);
	}

	/**
	 * 是否支持极致省电计步
	 */
	public static boolean isSupportStepExtremeSavePower(Context context) {
		if (context == null) {
			return false;
		}
		return DeviceUtil.isSupportStepCounterSensor(context);
	}


	/**
	 * Reads the guest_id that StepService's guest-id callback saves in the same "pedometer_sdk"
	 * preferences. If it is still empty, the service only starts a guest-id request and this
	 * callBack is never invoked. Needs init to have set mContext.
	 */
	public static void getStepDataByDate(long start_time, long end_time,ResposeCallBack callBack){
		if (verifyStepServiceRunningState()) {
			String guestId = "";
			SharedPreferences prefs = mContext.getSharedPreferences(
					"pedometer_sdk", Context.MODE_PRIVATE);
			guestId = prefs.getString("guest_id", "");
			StepService.getInstance().getStepDataBydate(mAppkey,guestId,start_time,end_time,callBack);
		}
	}

}
