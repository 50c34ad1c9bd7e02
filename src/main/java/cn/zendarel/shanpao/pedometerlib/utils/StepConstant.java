/*
 * Holds the pedometer SDK's shared constants: the step-data storage interval, a debug tag, two
 * action strings, the three save-status codes, storage and key names, and the SDK's version name,
 * version code and channel number.
 */
package cn.zendarel.shanpao.pedometerlib.utils;

public class StepConstant {
    /**
     * 计步数据的保存时间间隔
     */
    public static final long CONS_STEP_DATA_STORAGE_TIME_INTERVAL = 300000;//5*60*1000 (60*1000ms == 1min)
    public static final String DEBUG_TAG = "===StepServiceSDKDebug===";
    public static final String USER_UN_LOGIN_IDENTITY = "";
    public static final String ACTION_STEP_SENSOR_CHANGE = "cn.zendarel.shanpao.pedometer.sensertype.change";
    public static final String ACTION_STEP_START = "cn.zendarel.shanpao.pedometer.service.intent.action.START";
    /**
     * The codes run 0, 1, 2 as no save, cross-day save, normal save, which is not their
     * declaration order.
     */
    public static final int  SAVE_STATUS_CROSS_DAY = 1;  // 保存步数的状态码,跨天保存
    public static final int  SAVE_STATUS_NO  = 0;   // 保存步数的状态码,不保存
    public static final int  SAVE_STATUS_NORMAL  = 2;  // 正常保存步数
    public static final String SP_NAME = "pedometer_sdk";
    public static final String SYNC_PERIOD = "sync_period";
    public static final String BRAND_SAM_SUNG = "samsung";
    public static final String APP_KEY="app_key";
    public static final String SENSOR_TYPE="sensor_type";
    public static final String IS_FROM_ACT="is_from_act";
    public static final String GUEST_ID="guest_id";
    public static final String SDK_VERSION_NAME = "1.0.1";
    public static final int SDK_VERSION_CODE= 2;
    public static final String SDK_CHANNEL_NO = "40257739334";
}
