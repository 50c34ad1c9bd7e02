/*
 * Saves a successful location fix into the SDK settings so it can be read later; a failure does
 * nothing, so any earlier coordinates stay in place.
 */
package com.zentezo.strangecallssdk;

import com.zentezo.strangecallssdk.bean.GpsData;
import com.zentezo.strangecallssdk.gps.GpsTaskCallBack;
import com.zentezo.strangecallssdk.utils.StrangeCallsSdkSetting;

/**
 * 存储经纬度信息回调接口的实现
 */
class SaveLocationCallback implements GpsTaskCallBack {
    StrangeCallsManager manager;

    @Override
    public void onSuccess(GpsData data) {
        // A null fix writes nothing.
        if (data != null) {
            StrangeCallsSdkSetting setting = new StrangeCallsSdkSetting(manager.context);
            // Both doubles are stored as String.valueOf text, so a latitude of 31.25 is saved as
            // "31.25".
            setting.putString2("latitude", String.valueOf(data.latitude));
            setting.putString2("longitude", String.valueOf(data
                    .longitude));
        }
    }

    @Override
    public void onFailure() {

    }
}
