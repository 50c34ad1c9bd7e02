/*
 * Returns a device identifier. It is the telephony device ID, trimmed, when that is longer than 12
 * characters. Otherwise it is a random UUID, created once and kept in the "getUUID" preferences
 * under "uuid-temp", so later calls return the same value. Any exception while reading the
 * telephony ID also falls back to the stored UUID, for example a null ID that fails on trim, or a
 * missing permission.
 */
package com.bramero.migushanpao.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class DeviceUtil {

    public static String getDeviceId(Context context) {
        Context app = context.getApplicationContext();
        String deviceid = "";
        try {
            TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
            deviceid = tm.getDeviceId().trim();
            if (StringUtil.isEmpty(deviceid) || deviceid.trim().length() <= 12) {
                deviceid = getUUID(app);
                if (!StringUtil.isEmpty(deviceid)) {
                    deviceid = deviceid.toString();
                } else {
                    deviceid = "";
                }
            } else {
                deviceid = deviceid.trim().toString();
            }
        } catch (Exception e) {
            deviceid = getUUID(app);
        }
        return deviceid;
    }

    public static String getUUID(Context context) {
        Context app = context.getApplicationContext();
        SharedPreferences preferences = app.getSharedPreferences("getUUID", 0);
        String uuid = "";
        if (preferences != null) {
            uuid = preferences.getString("uuid-temp", "");
        }
        if (StringUtil.isEmpty(uuid)) {
            //如果获取不到就随机生成一个，并保存下去
            uuid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("uuid-temp", uuid);
            // commit writes synchronously, so the UUID is stored before it is returned.
            editor.commit();
        }
        return uuid;
    }
}
