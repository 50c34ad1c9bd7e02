/*
 * Declares the contract between a hosting Service and a plugin that does the step counting. attach
 * hands the plugin its hosting Service. The remaining methods cover reading and setting today's
 * and target steps, distance, calories, step callbacks, the notification, the sensor type and
 * records not yet uploaded. getGuestId and getStepDataBydate deliver their results through a
 * ResposeCallBack instead of a return value.
 */
package cn.zendarel.shanpao.pedometerlib.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.zendarel.shanpao.pedometerlib.callback.ResposeCallBack;
import cn.zendarel.shanpao.pedometerlib.callback.StepCallback;
import cn.zendarel.shanpao.pedometerlib.entity.UserStepInfoEntity;

import java.util.List;

/**
 * 定义插件的具体逻辑接口
 */

public interface ServicePlugin {

    /**
     * 将当前要替代的Service与具体的Service绑定
     */
    void attach(Service proxyService);

    /**
     * These four match android.app.Service's own lifecycle signatures, so a class that extends
     * Service, like BasePluginService, satisfies them with its ordinary overrides.
     */
    void onCreate();

    int onStartCommand(Intent intent, int flags, int startId);

    IBinder onBind(Intent intent);

    void onDestroy();

    void updateCurrentSteps();

    /**
     * @return distance
     */
    int getDistance();

    /**
     * @return get steps
     */
    int getTodaySteps();

    /**
     * 设置当前步数
     *
     * @param steps 步数值
     */
    void setTodaySteps(int steps);

    /**
     * 设置目标步数
     */
    void setTodayTargetSteps(int steps);

    /**
     * 注册步数监听的Callback
     */
    void registerCallback(StepCallback callback);

    /**
     * 从步数监听的CallbackList中将传入的StepCallback剔除
     */
    void unregisterCallback(StepCallback callback);

    /**
     * 显示计步通知栏
     */
    void showStepNotification();

    /**
     * 初始化当天的步数
     */
    void initTodaySteps(int todaySteps);

    /**
     * 获取累积有效步数时间
     */
    long getEffectiveStepTimeInMillis();

    /**
     * 用户登录标识改变
     */
    void userIdentityChanged(String userIdentity);

    /**
     * 获取当前使用的传感器类型
     */
    int getSettingSensorType(Context context);

    /**
     * Overload of the method above that also takes a sensor type; no behavior is fixed here.
     */
    int getSettingSensorType(Context context,int sensorType);

    /**
     * 查询未上传的数据
     */
    List<UserStepInfoEntity> getUnUnloadedStepData(Context context);

    /**
     * 删除已经上传的步数
     */
    void deleteUploadedStepData(Context context, UserStepInfoEntity userStepInfoEntity);

    /**
     * 传感器类型变化
     */
    void dealActionSensorChanged(int sensorType);

    void getGuestId(String sdkparam, ResposeCallBack callBack);

    void checkPluginUpdate(String sdkparam, int appKey, int savaStatus, String packageName);

    void uploadBaseInfo(String sdkparam, String appKey, String savaStatus, String curDayStartTimestamp, String packageName, String sign, String send, String isSucceed, String timestamp, String key, String appSecret, String deviceId);

    /**
     * Like getGuestId, this returns nothing; any result arrives through the callback.
     */
    void getStepDataBydate(String sdkparam, String appKey, long curDayStartTimestamp, long timeIntervalOffsetInMillis, ResposeCallBack callBack);

    int getUserStepCalorie(float weight, float stride);

    void clearStepData();
}
