/*
 * Returns the telephony device id when it is longer than 12 characters after trimming. Otherwise,
 * or when reading it throws (for example a missing service or permission), it returns a random
 * UUID kept in Prefs.INSTANCE under "uuid", generating and saving one only when that entry is
 * empty so repeated calls return the same value.
 */
package com.rennodor.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.bramero.vwechat.util.Nulls;

import java.util.UUID;

public final class Device {
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = telephonyManager.getDeviceId().trim();
            if (Nulls.empty(deviceId) || deviceId.length() <= 12) {
                deviceId = getUUID();
            }
            return deviceId;
        } catch (Exception ignored) {
            return getUUID();
        }
    }

    private static String getUUID() {
        Prefs prefs = Prefs.INSTANCE;
        String uuid = prefs.getString("uuid");
        if (Nulls.empty(uuid)) {
            uuid = UUID.randomUUID().toString();
            prefs.putString("uuid", uuid);
        }
        return uuid;
    }
}
