/*
 * Collects device and app facts: fixed platform names, the OS release, the app's version name and
 * code, the current Unix time in seconds, brand and model, and device identifiers. getDeviceId,
 * getDeviceIMSI and getPhoneUUID store results in the private "Statistics" preferences under IMEI,
 * IMSI and UUID. The telephony service is queried only until a non-empty value is stored, and
 * getPhoneUUID builds on getDeviceId. getPhoneNumber validates the line number with isMobileNO and
 * strips the country prefix.
 */
package cn.zendarel.shanpao.pedometerlib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.sql.Timestamp;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 获取手机系统信息的工具类
 */

public class PhoneUtil {

    public static String getPlatformSystem() {
        return "ANDROID";
    }

    public static String getPlatform() {
        return "Android";
    }

    public static String getPlatformVersion() {
        return ("" == Build.VERSION.RELEASE) ? "0.0.0" : Build.VERSION.RELEASE;
    }

    // 获取客户端的版本名
    public static String getAppVersion(Context context) {
        String ver = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            ver = info.versionName;
            // Turns a null versionName into ""; with the empty catch below, the method never
            // returns null.
            if (TextUtils.isEmpty(ver)) {
                ver = "";
            }
        } catch (Exception e) {
        }

        return ver;
    }

    /**
     * 获取版本号
     */
    public static int getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        int versionCode = 0;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getTimestamp() {
        Timestamp ts = new Timestamp(System.currentTimeMillis());
        // getTime gives milliseconds, so dividing by 1000 truncates to whole seconds, e.g.
        // 1500000000999 ms gives "1500000000".
        long unixTime = ts.getTime() / 1000;
        return String.valueOf(unixTime);
    }

    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getPhoneBarndAndProduct() {
        String brand = Build.BRAND;
        String product = Build.PRODUCT;
        return brand + "-" + product;
    }

    // 由设备信息生成UUID并缓存
    public static String getPhoneUUID(final Context context) {
        String uniqueId = "";
        SharedPreferences preferences = context.getSharedPreferences("Statistics", Activity.MODE_PRIVATE);
        uniqueId = preferences.getString("UUID", "");

        if (TextUtils.isEmpty(uniqueId)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String tmDevice, tmSerial, androidId;

            // String concatenation turns a null id into the text "null", so the hashCode calls
            // below never see null; a throwing SIM serial lookup leaves "".
            tmDevice = "" + getDeviceId(context);
            tmSerial = "";
            try {
                tmSerial = "" + tm.getSimSerialNumber();
            } catch (Exception e) {
            }
            androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            // The Android ID hash fills the high 64 bits, and the device id hash shifted left 32
            // is OR-ed with the SIM serial hash for the low 64 bits, so the same three inputs
            // always give the same UUID.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
            uniqueId = deviceUuid.toString();

            // Removing the dashes leaves 32 hex digits.
            uniqueId = uniqueId.replace("-", "");

            // UUID.toString is never empty, so the value is always cached and later calls return
            // it without touching the telephony service.
            if (TextUtils.isEmpty(uniqueId) == false) {
                SharedPreferences.Editor ed = preferences.edit();
                ed.putString("UUID", uniqueId);
                ed.apply();
            }
        }

        return uniqueId;
    }

    public static String getDeviceId(Context context) {
        String deviceId = "";
        SharedPreferences preferences = context.getSharedPreferences("Statistics", Activity.MODE_PRIVATE);
        deviceId = preferences.getString("IMEI", "");
        if (TextUtils.isEmpty(deviceId)) {
            String DEVICE_ID = "000000000000001";
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // If this throws, the fallback above stays and is cached; if it returns null or
                // empty, nothing is cached and that value is returned, so the next call queries
                // again.
                DEVICE_ID = tm.getDeviceId();
            } catch (Exception e) {
            }
            deviceId = DEVICE_ID;

            if (TextUtils.isEmpty(deviceId) == false) {
                SharedPreferences.Editor ed = preferences.edit();
                ed.putString("IMEI", deviceId);
                ed.apply();
            }
        }
        return deviceId;
    }

    public static String getDeviceIMSI(Context context) {
        String imsi = "";
        SharedPreferences preferences = context.getSharedPreferences("Statistics", Activity.MODE_PRIVATE);
        imsi = preferences.getString("IMSI", "");
        if (TextUtils.isEmpty(imsi)) {
            try {
                // Only SecurityException is caught here; a null subscriber id is returned as null
                // and not cached.
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                imsi = tm.getSubscriberId();
            } catch (SecurityException e) {
                PLog.debug("SecurityException");
            }

            PLog.debug("getDeviceIMSI is: " + imsi);
            if (TextUtils.isEmpty(imsi) == false) {
                SharedPreferences.Editor ed = preferences.edit();
                ed.putString("IMSI", imsi);
                ed.apply();
            }
        }
        return imsi;
    }

    public static String getPhoneNumber(Context context) {
        String number = "";
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            number = manager.getLine1Number();
            // Only numbers accepted by isMobileNO are kept; anything else, including null, becomes
            // "".
            if (TextUtils.isEmpty(number) == false && isMobileNO(number) == true) {
                // Because isMobileNO accepted it, "+86" can only be at the start; dropping 3
                // characters, or 2 for a bare "86", leaves the 11-digit number.
                if (number.indexOf("+86") != -1) {
                    number = number.substring(3);
                } else if (number.startsWith("86")) {
                    number = number.substring(2);
                }
            } else {
                number = "";
            }
        } catch (Exception e) {
        }

        return number;
    }

    /**
     * 校验是否为手机号码，可带+86或86前缀
     */
    public static boolean isMobileNO(String mobiles) {

        boolean flag = false;
        try {
            // Accepts an optional "+86" or "86", then 1, a second digit from 3 to 9 and nine more
            // digits; a null argument throws inside the try and yields false.
            String regExp = "^((\\+86)|(86))?[1][3456789][0-9]{9}$";
            Pattern p = Pattern.compile(regExp);
            Matcher m = p.matcher(mobiles);
            flag = m.matches();
        } catch (Exception e) {
        }
        return flag;
    }
}
