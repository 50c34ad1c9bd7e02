/*
 * Gives every ServicePlugin method a default body, so a concrete plugin service overrides only
 * what it uses. Void methods do nothing, numeric getters return 0, and getUnUnloadedStepData and
 * onBind return null. attach records the Service that hosts this plugin and points the protected
 * field that at it. Code written against that reaches this object before attach runs and the
 * hosting Service after. onCreate and onDestroy only call the Service superclass.
 */
package cn.zendarel.shanpao.pedometerlib.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import cn.zendarel.shanpao.pedometerlib.callback.ResposeCallBack;
import cn.zendarel.shanpao.pedometerlib.callback.StepCallback;
import cn.zendarel.shanpao.pedometerlib.entity.UserStepInfoEntity;

import java.util.List;

/**
 * 通过代理调用Plugin的具体实现
 */
public class BasePluginService extends Service implements ServicePlugin {

    public static final String TAG = "BasePluginService";

    /**
     * 代替当前service进行具体业务逻辑的代理
     */
    private Service mProxyService;
    protected Service that = this;

    @Override
    public void attach(Service proxyService) {
        // Both fields end up referring to the same proxy; passing null leaves that null too, so
        // any later use of that would fail.
        mProxyService = proxyService;
        that = mProxyService;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks Android to recreate the service after it is killed, and the restarted
        // call may carry a null intent; this method ignores the intent either way.
        return START_STICKY;
    }

    @Override
    public void updateCurrentSteps() {

    }

    @Override
    public int getDistance() {
        return 0;
    }

    @Override
    public int getTodaySteps() {
        return 0;
    }

    @Override
    public void setTodaySteps(int steps) {

    }

    @Override
    public void setTodayTargetSteps(int targetSteps) {

    }

    @Override
    public void registerCallback(StepCallback stepCallback) {

    }

    @Override
    public void unregisterCallback(StepCallback stepCallback) {

    }

    @Override
    public void showStepNotification() {

    }

    @Override
    public void initTodaySteps(int todaySteps) {

    }

    @Override
    public long getEffectiveStepTimeInMillis() {
        return 0;
    }

    @Override
    public void userIdentityChanged(String userIdentity) {

    }

    @Override
    public int getSettingSensorType(Context context,int sensorType) {
        return 0;
    }

    @Override
    public List<UserStepInfoEntity> getUnUnloadedStepData(Context context) {
        // Callers get null, not an empty list, unless an implementation overrides this, so they
        // must check for null before iterating.
        return null;
    }

    @Override
    public void deleteUploadedStepData(Context context, UserStepInfoEntity userStepInfoEntity) {

    }

    @Override
    public void dealActionSensorChanged(int sensorType) {

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service; only started use through
        // onStartCommand is available.
        return null;
    }

    @Override
    public int getSettingSensorType(Context context) {
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void getGuestId(String appKey, ResposeCallBack callBack) {

    }

    @Override
    public void checkPluginUpdate(String json, int type, int cnlNo, String apkSign) {

    }

    @Override
    public void uploadBaseInfo(String uid, String pid, String deviceId, String brand, String model, String phoneName, String systemName, String systemVersion, String appVersion, String lbsCityId, String lat, String lng) {

    }

    @Override
    public void getStepDataBydate(String date,String guestId, long timestamp, long curDayStartTimestamp,ResposeCallBack callBack) {

    }

    @Override
    public int getUserStepCalorie( float weight, float dis) {
        return 0;
    }

    @Override
    public void clearStepData() {

    }


}
