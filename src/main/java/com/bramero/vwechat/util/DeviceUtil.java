/*
 * Gives each install a stable identifier: a random UUID created on first use, stored in
 * SharedPreferences under uuid-temp and returned by every getter. getImei and getDeviceId delegate
 * to getDeviceUuid, which calls getOrCreateUuid with the application context. The preferences file
 * name comes from checkToOle applied to the LoginActivity class name.
 */
package com.bramero.vwechat.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bramero.vwechat.LoginActivity;
import com.bramero.vwechat.VWeChatApplication;
import com.rennodor.utils.StringUtils;

import java.util.UUID;

public class DeviceUtil {

    public DeviceUtil() {
        super();
    }

    public static String getDeviceUuid(final Context context) {
        String deviceUuid = "";
        Context mContext = context.getApplicationContext();
        try {
            deviceUuid = getOrCreateUuid(mContext);
            if (StringUtils.isEmpty(deviceUuid))
                deviceUuid = "";
        } catch (Exception e) {
            // Retries once after any exception; a second failure propagates to the caller.
            deviceUuid = getOrCreateUuid(mContext);
        }
        return deviceUuid;
    }

    /** The device id the server knows this install by: its UUID (no IMEI is read). */
    public static String getImei(Context context) {
        return getDeviceUuid(context);
    }

    public static String getDeviceId(Context context) {
        return getDeviceUuid(context);
    }

    public static String getOrCreateUuid(Context context) {
        String uuid = "";
        SharedPreferences mPrefs = context.getApplicationContext()
                .getSharedPreferences(VWeChatApplication.getInstance().checkToOle(LoginActivity.class.getName()), 0);
        if (mPrefs != null){
            uuid = mPrefs.getString("uuid-temp", "");
        }

        if (StringUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString("uuid-temp", uuid);
            // commit writes synchronously, so the new id is persisted before it is returned.
            editor.commit();
        }
        return uuid;
    }

}
