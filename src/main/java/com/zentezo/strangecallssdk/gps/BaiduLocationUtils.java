/*
 * Receives a location fix from the Baidu location SDK, saves its latitude and longitude as strings
 * in the SDK settings, and then shuts the client down. The locationClient field is public and is
 * not assigned in this class. stopLocation unregisters and stops that client, then clears it, the
 * context and the static instance. LocationTimeoutTask sleeps ten seconds and then calls the same
 * stopLocation.
 */
package com.zentezo.strangecallssdk.gps;

import android.content.Context;

import com.zentezo.strangecallssdk.utils.StrangeCallsSdkSetting;
import com.zentezo.strangecallssdk.utils.StrangeLog;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

public class BaiduLocationUtils implements BDLocationListener {

    private static final String TAG = "BDLocation";

    private Context context;

    private static BaiduLocationUtils instance;

    public LocationClient locationClient;

    public BaiduLocationUtils(Context context) {
        this.context = context;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {

        if (location != null) {
            StrangeLog.info(TAG, "location getAddrStr:" + location.getAddrStr() + ";mLocationClient:" + locationClient);
        } else {
            StrangeLog.info(TAG, "location null:" + locationClient);
        }
        if (location != null) {
            double latitude = location.getLatitude(); // 获取纬度信息
            double longitude = location.getLongitude(); // 获取经度信息

            // When the fix fails, nothing is written to the settings; the client is only stopped.
            if (latitude == Double.MIN_VALUE && longitude == Double.MIN_VALUE) {
                //百度定位SDK返回4.9E-324时为定位失败
                StrangeLog.info(TAG, "baidu location fail");
                StrangeLog.info(TAG, "stop mLocationClient:" + locationClient);
                stopLocation();
            } else {
                // Both values go through String.valueOf, so the stored text is the default double
                // form, such as "39.9".
                StrangeCallsSdkSetting sdkSetting = new StrangeCallsSdkSetting(context);
                sdkSetting.putString2("latitude", String.valueOf(latitude));
                sdkSetting.putString2("longitude", String.valueOf(longitude));
                StrangeLog.info(TAG, "latitude:" + latitude + ";longitude:" + longitude);
                stopLocation();
            }

        }
    }

    /**
     * Every step checks for null first, so a second call, such as the timeout firing after a fix
     * already stopped the client, only logs.
     */
    final void stopLocation() {
        StrangeLog.info(TAG, "stop mLocationClient:" + locationClient);
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(this);
            locationClient.stop();
            locationClient = null;
        }
        if (context != null) {
            context = null;
        }
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * 定位超时任务：10秒后，无论是否获得了位置信息都会停止定位
     */
    static class LocationTimeoutTask implements Runnable
    {
        BaiduLocationUtils locationUtils;

        LocationTimeoutTask(BaiduLocationUtils utils) {
            super();
            locationUtils = utils;
        }

        @Override
        public void run() {
            try {
                // The sleep blocks whichever thread runs this task for ten seconds. If it is
                // interrupted, the exception is logged and stopLocation runs at once.
                Thread.sleep(10 * 1000);
            }
            catch(Throwable e) {
                StrangeLog.info("locationUtils", "Sleep:" + e.toString());
            }

            StrangeLog.info("locationUtils", "Sleep timeout:" + locationUtils.locationClient);
            locationUtils.stopLocation();
        }
    }
}
