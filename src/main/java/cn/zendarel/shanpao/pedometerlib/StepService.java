/*
 * Android service that hands almost all work to a ServicePlugin set through attach. The
 * ServiceProxyImpl created with this service is initialized from a start or bind intent while no
 * plugin is attached. A start command with a non-null intent publishes the static instance that
 * StepManager checks, requests a guest id, asks for a plugin update check and then forwards the
 * command to the plugin. Each public method forwards to the plugin and falls back to 0, 1, null or
 * no action when none is attached. A successful guest-id reply is saved in "pedometer_sdk"
 * preferences and followed by an upload of device details.
 */
package cn.zendarel.shanpao.pedometerlib;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import cn.zendarel.shanpao.pedometerlib.callback.ResposeCallBack;
import cn.zendarel.shanpao.pedometerlib.callback.StepCallback;
import cn.zendarel.shanpao.pedometerlib.core.ServiceAttachable;
import cn.zendarel.shanpao.pedometerlib.core.ServicePlugin;
import cn.zendarel.shanpao.pedometerlib.core.ServiceProxyImpl;
import cn.zendarel.shanpao.pedometerlib.entity.UserStepInfoEntity;
import cn.zendarel.shanpao.pedometerlib.utils.PhoneUtil;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台计步服务
 * 
 */
public class StepService extends Service implements ServiceAttachable {
	/**
	 * Set in onStartCommand and cleared in onDestroy; StepManager treats non-null as the service
	 * running.
	 */
	private static StepService mService;
	/**
	 * Static so the value from the latest getStartIntent call reaches onCreate, which runs before
	 * any intent is delivered; false until then.
	 */
	private static boolean isForeground = false;

	private String app_key = "";
	/**
	 * From the "plugin_version_code" extra, 0 when absent; reused when getStepDataBydate has to
	 * request a guest id.
	 */
	private int plugin_version_code;//计步sdk最新版本号
	/**
	 * Seconds since the epoch, set when the proxy is initialized in onStartCommand, and sent as
	 * start_time in the base-info upload.
	 */
	private long startTime;//SDK初始化时间
	/**
	 * Allows one retry of a failed guest-id request for the whole life of this instance; it is
	 * never set back to true.
	 */
	private boolean retry = true;//是否进行了重试

	/**
	 * Besides building the intent, it stores isForegrond in the static isForeground field as a
	 * side effect.
	 */
	public static Intent getStartIntent(Context context, String appkey, int versionCode, String pluginApkPath, boolean isForegrond){
		isForeground = isForegrond;
		Intent intent = new Intent(context, StepService.class);
		intent.setAction("cn.zendarel.shanpao.pedometer.service.intent.action.START");
		intent.putExtra("package_name", context.getPackageName());
		intent.putExtra("app_key", appkey);
		intent.putExtra("plugin_path", pluginApkPath);
		intent.putExtra("plugin_version_code", versionCode);
		
		return intent;
	}

	public static StepService getInstance(){
		return mService;
	}

	/**
	 * The only place remoteService is set; until it runs, every forwarding method uses its
	 * fallback.
	 */
	@Override
	public void attach(ServicePlugin servicePlugin) {
		this.remoteService = servicePlugin;
	}

	/**
	 * Reads the flag left by the most recent getStartIntent call, so a start via
	 * StepManager.startStepService uses whatever value was stored last.
	 */
	@Override
	public void onCreate(){
		if(isForeground)
		startForeground();
	}
	/**
	 * 将service前台运行
	 */
	private void startForeground() {
		// Both branches post notification id 1500 with an empty Notification. On API 18 and later,
		// NotificationCloseService is first started with that same id.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			startForeground(1500, new Notification());
		} else {
			StepManager.runNotificationCloseService(getApplicationContext(),
					1500);
			startForeground(1500, new Notification());
		}
	}

	private ServicePlugin remoteService;
	/**
	 * Field initializer, so the proxy receives this instance during construction, before onCreate.
	 */
	ServiceProxyImpl impl = new ServiceProxyImpl(this);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as on a system restart of a sticky service, skips everything, including
		// publishing mService.
		if(intent!=null){
			// Proxy init runs only while no plugin is attached, so repeated start commands don't
			// re-initialize it or reset startTime.
			if(remoteService==null&&impl!=null){
				impl.init(intent);
				startTime = System.currentTimeMillis()/1000;
			}
			mService = this;
			app_key = intent.getStringExtra("app_key");
			plugin_version_code = intent.getIntExtra("plugin_version_code", 0);

			getGuestId(app_key, plugin_version_code);
			// Rereads the extras instead of the fields just set. mtype 2 matches the "2" sent as
			// mtype in uploadBaseInfo.
			this.checkPluginUpdate(intent.getStringExtra("app_key"), 2, intent.getIntExtra("plugin_version_code", 0), intent.getStringExtra("plugin_path"));
			if(remoteService!=null){
				remoteService.onStartCommand(intent, flags, startId);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Also called directly by StepManager.destroy. mService is cleared only if it still points at
	 * this instance, so an older instance cannot clear a newer one.
	 */
	public void onDestroy(){
		if(remoteService!=null) remoteService.onDestroy();
		if(mService==this) mService = null;
		super.onDestroy();
	}

	/**
	 * Initializes the proxy from the bind intent when no plugin is attached, and returns null if
	 * there is still none afterwards.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		if(remoteService==null){
			impl.init(intent);
		}

		 if (remoteService != null) {
			 return remoteService.onBind(intent);
		}
		return null;
	}

	/**
	 * 获取运动距离
	 *
	 * @return 运动距离，单位米
	 */
	public int getDistance(){
		return remoteService!=null?remoteService.getDistance():0;
	}

	/**
	 * 根据身高体重计算当前运动的卡路里（消耗热量）
	 *
	 * @param weight 体重，单位千克
	 * @param height 身高，单位厘米
	 * @return 当前运动所用的卡路里
	 */
	public int getUserStepCalorie(float weight,float height){
		return remoteService!=null?remoteService.getUserStepCalorie(weight, height):0;
	}

	/**
	 * 更新当前Service里的所有的缓存数据到内存和Sqlite里
	 */
	public void updateCurrentSteps(){
		 if (remoteService != null) {
			 remoteService.updateCurrentSteps();
		}
	}
	
	/**
	 * 获取当天的走路步数
	 *
	 * @return 当天的走路步数
	 */
	public int getTodaySteps() {
		return remoteService==null? 0 : remoteService.getTodaySteps();
	}

	/**
	 *
	 * 设置每日目标值
	 *
	 * @param target
	 */
	public void setTodayTargetSteps(int target){
		 if ( remoteService!= null) {
			 remoteService.setTodayTargetSteps(target);
		}
	}

	/**
	 * 初始化当日的步数
	 *
	 * @param stepSum
	 */
	public void setTodaySteps(int stepSum){
		 if (remoteService != null) {
			 remoteService.setTodaySteps(stepSum);
		}
	}

	/**
	 * 设置监听器
	 *
	 * @param callback
	 */
	public void registerCallback(StepCallback callback) {
		 if (remoteService != null) {
			 remoteService.registerCallback(callback);
		}
	}

	/**
	 * 反注册监听器
	 *
	 * @param callback
	 */
	public void unregisterCallback(StepCallback callback) {
		 if (remoteService != null) {
			 remoteService.unregisterCallback(callback);
		}
	}

	/**
	 * 显示步数到通知栏
	 */
	public void showStepNotification() {
		 if (remoteService != null) {
			 remoteService.showStepNotification();
		 }
	}

	/**
	 *
	 * 初始化当日的步数(缺省值）
	 */
	public void initTodaySteps(int stepSum){
		 if (remoteService != null) {
			 remoteService.initTodaySteps(stepSum);
		}
	}
	/**
	 * 获取记录的有效步数时间，单位毫秒
	 *
	 * @return 记录的有效步数时间，单位毫秒
	 */
	public long getEffectiveStepTimeInMillis() {
		return remoteService!=null? remoteService.getEffectiveStepTimeInMillis() : 0;
	}
	
	/**
	 * 
	 * 当用户登录和注销时应该调用该方法，更新userIdentity
	 *
	 * @param userIdentity
	 */
	public void userIdentityChanged(String userIdentity) {
		 if (remoteService != null) {
			 remoteService.userIdentityChanged(userIdentity);
		 }
	}

	/***
	 *
	 * 从底层获取设定的信息
	 *
	 * @param context
	 * @param sensorType
	 * @return
	 */
	public int getSettingSensorType(Context context, int sensorType) {
		// Falls back to 1, the value of StepManager.STEP_MODE_AUTO, ignoring the sensorType
		// argument.
		return remoteService!=null?remoteService.getSettingSensorType(context, sensorType):1;

	}

	/**
	 * 获取数据库中未上传到服务器的数据
	 * @param context 业务
	 * @return 数据
	 */
	public List<UserStepInfoEntity> getUnUnloadedStepData(Context context){
		// Gives null, not an empty list, when no plugin is attached.
		return remoteService!=null?remoteService.getUnUnloadedStepData(context):null;
	}


	public int getSettingSensorType(Context context) {
		return remoteService == null ?1: remoteService.getSettingSensorType(context);
	}

	public void dealActionSensorChanged(int sensorType){
		if ( remoteService != null) {
			remoteService.dealActionSensorChanged(sensorType);
		}
	}

	public void deleteUploadedStepData(Context context, UserStepInfoEntity entity){
		if ( remoteService != null) {
			remoteService.deleteUploadedStepData(context,entity);
		}
	}

	/**
	 * On success the result must be JSON with a string guest_id and an int sync_period. Both are
	 * committed to "pedometer_sdk" preferences before device details are uploaded. A JSONException
	 * is logged, and then nothing is stored or uploaded.
	 */
	private void getGuestId(final String app_key, final int arithmetic_version){
		if(remoteService!=null){
			remoteService.getGuestId(app_key, new ResposeCallBack() {
				@Override
				public void onSuccess(int code, String result) {
					//注册成功后自动上传用户手机相关信息
					try {
						JSONObject jsonObject = JSONObjectInstrumentation.init(result);
						String guest_id = jsonObject.getString("guest_id");
						int sync_period = jsonObject.getInt("sync_period");
						SharedPreferences prefs = getApplicationContext().getSharedPreferences(
								"pedometer_sdk", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("guest_id", guest_id+"");
						editor.putInt("sync_period", sync_period);
						editor.commit();
						// arithmetic_version carries the plugin version code, and startTime is
						// sent as seconds.
						uploadBaseInfo(app_key,
								PhoneUtil.getPhoneBrand(),
								PhoneUtil.getPhoneModel(),
								PhoneUtil.getPlatformVersion(),
								PhoneUtil.getVersionCode(getApplicationContext()) + "",
								"2",
								arithmetic_version + "",
								"YOUR_CLIENT_ID",
								PhoneUtil.getPhoneUUID(getApplicationContext()),
								PhoneUtil.getDeviceId(getApplicationContext()),
								guest_id,
								startTime + "");

					} catch (JSONException e) {
						Log.e("examplesoft", "getGuestId JSONException");
					}
				}

				@Override
				public void onFailure(int code, String errorMsg) {
					//重试一次
					Log.e("examplesoft", "onFailure getGuestId : " + errorMsg);
					// Code 90000 never retries. Any other code retries once per instance: a first
					// failure with code 500 calls getGuestId again, and a second failure stops
					// because retry is now false.
					if(code!= 90000 && retry){
						retry = false;
						getGuestId(app_key,arithmetic_version);
					}
				}
			});
		}
	}

	private void uploadBaseInfo(String app_key, String brand,String model,String lang,String phone_version,String mtype,String arithmetic_version,String client_id,String uuid,String imei,String guest_id,String start_time){
		if(remoteService!=null)
			remoteService.uploadBaseInfo( app_key,  brand, model, lang, phone_version, mtype, arithmetic_version, client_id, uuid, imei, guest_id, start_time);
	}

	private void checkPluginUpdate(String app_key, int mtype, int version_code, String plugin_path){
		if(remoteService!=null)
			remoteService.checkPluginUpdate(app_key,mtype,version_code,plugin_path);
	}

	/**
	 * StepManager ignores the returned status string. With an empty guestId this only starts a
	 * guest-id request, which saves the id for later calls, and callBack is not invoked.
	 */
	public String getStepDataBydate(String appkey,String guestId,long start_time,long end_time,ResposeCallBack callBack){

		if(remoteService==null)
			return "service is not start!";

		if(TextUtils.isEmpty(guestId)) {//去服务器获取guest_id
			getGuestId(appkey, plugin_version_code);
		}else{
			remoteService.getStepDataBydate(appkey,guestId,start_time,end_time,callBack);
		}
		return "";
	}

	/**
	 * 清空计步数据
	 */
	public void clearStepData(){
		if(remoteService!=null)
			remoteService.clearStepData();
	}


}
