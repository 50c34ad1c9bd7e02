/*
 * Static helpers that read connectivity, telephony and Wi-Fi state from a Context's system
 * services, sort the mobile data radio into 2G/3G/4G/5G codes and names, and open system settings
 * screens. The main path runs from getNetworkName through isConnected and isWifi, and, for mobile
 * connections, through getMobileNetworkName and getMobileNetworkClass to getNetWorkType.
 * getNetWorkType reads the default data subscription's radio type. For LTE it asks
 * adjustNetworkType whether the service state reports NR. No state is kept between calls; each
 * method fetches its service again.
 */
package com.rennodor.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class NetworkUtils {

    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private NetworkUtils() {
    }

    public static final String NETWORK_NAME_2_G = "2G";
    public static final String NETWORK_NAME_3_G = "3G";
    public static final String NETWORK_NAME_4_G = "4G";
    public static final String NETWORK_NAME_5_G = "5G";

    public static final String NETWORK_NAME_UNKNOWN = "unknown";

    public static final String NETWORK_NAME_NONE = "none";

    public static final String NETWORK_NAME_WIFI = "WIFI";

    /**
     * Codes returned by getMobileNetworkClass, which getMobileNetworkName turns into the
     * NETWORK_NAME_* strings; 0 covers any type not listed there.
     */
    public static final int NETWORK_CLASS_UNKNOWN = 0;

    public static final int NETWORK_CLASS_2_G = 1;

    public static final int NETWORK_CLASS_3_G = 2;

    public static final int NETWORK_CLASS_4_G = 3;

    public static final int NETWORK_CLASS_5_G = 4;

    /**
     * Extra radio type values matched in getMobileNetworkClass; NETWORK_TYPE_NR is also the value
     * adjustNetworkType substitutes for LTE.
     */
    public static final int NETWORK_TYPE_LTE_CA = 19;

    public static final int NETWORK_TYPE_NR = 20;

    /**
     * Compared with Build.VERSION.SDK_INT so that the service state check in adjustNetworkType
     * runs only from this level up.
     */
    public static final int SDK_VERSION_Q = 29;

    /**
     * Called only for LTE readings. It returns the input unchanged below API 29, without
     * READ_PHONE_STATE, on any exception, or when the state text has no NR marker. Example: LTE
     * with "nrState=CONNECTED" in the state text returns 20, which getMobileNetworkClass then maps
     * to 4 (5G).
     */
    private static int adjustNetworkType(Context context, int networkType) {
        if (Build.VERSION.SDK_INT < SDK_VERSION_Q) {
            return networkType;
        }
        // getServiceState needs this permission; without it, return early instead of relying on
        // the catch below.
        if (context.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return networkType;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            ServiceState serviceState = null;
            // With a default data subscription, that subscription's state is read through a
            // reflected method; any failure there falls back to the device-wide getServiceState.
            int subId = getSubId();
            if (subId == android.telephony.SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                serviceState = tm.getServiceState();
            } else {
                try {
                    Method method = TelephonyManager.class.getDeclaredMethod(
                            "getServiceStateForSubscriber",
                            int.class);
                    method.setAccessible(true);
                    serviceState = (ServiceState) method.invoke(tm, subId);
                } catch (Throwable ignore) {
                    serviceState = tm.getServiceState();
                }
            }
            // Detection works on the text form of ServiceState, checked by
            // isServiceStateFiveGAvailable.
            if (serviceState != null && isServiceStateFiveGAvailable(serviceState.toString())) {
                networkType = NETWORK_TYPE_NR;
            }
        } catch (Exception ignore) {
        }
        return networkType;
    }

    public static ConnectivityManager getConnectivityManager(Context context) {
        if (context == null) {
            return null;
        }
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Returns DATA_DISCONNECTED when there is no context, so callers never get null.
     */
    public static int getDataState(Context context) {
        final TelephonyManager manager = getTelephonyManager(context);
        if (manager == null) {
            return TelephonyManager.DATA_DISCONNECTED;
        }
        return manager.getDataState();
    }

    /**
     * Sorts the type from getNetWorkType, which may already be promoted to NR. IWLAN counts as 4G,
     * and unknown or unlisted types give NETWORK_CLASS_UNKNOWN. The result does not depend on
     * whether mobile data is the active network.
     */
    public static int getMobileNetworkClass(Context context) {
        int networkType = getNetWorkType(context);
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_GSM:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_CLASS_2_G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NETWORK_CLASS_3_G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case NETWORK_TYPE_LTE_CA:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NETWORK_CLASS_4_G;
            case NETWORK_TYPE_NR:
                return NETWORK_CLASS_5_G;
            default:
                return NETWORK_CLASS_UNKNOWN;
        }
    }

    /**
     * Performs no connectivity check; getNetworkName adds that.
     */
    public static String getMobileNetworkName(Context context) {
        String networkName;
        switch (getMobileNetworkClass(context)) {
            case NETWORK_CLASS_2_G:
                networkName = NETWORK_NAME_2_G;
                break;
            case NETWORK_CLASS_3_G:
                networkName = NETWORK_NAME_3_G;
                break;
            case NETWORK_CLASS_4_G:
                networkName = NETWORK_NAME_4_G;
                break;
            case NETWORK_CLASS_5_G:
                networkName = NETWORK_NAME_5_G;
                break;
            default:
                networkName = NETWORK_NAME_UNKNOWN;
                break;
        }
        return networkName;
    }

    /**
     * Returns the raw device-wide type, with no per-subscription lookup or NR promotion, unlike
     * the private getNetWorkType.
     */
    public static int getMobileNetworkType(Context context) {
        final TelephonyManager manager = getTelephonyManager(context);
        if (manager == null) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
        return manager.getNetworkType();
    }

    /**
     * Needs API 23; null when there is no context or no active network.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static Network getNetwork(Context context) {
        ConnectivityManager cm = getConnectivityManager(context);
        if (cm == null) {
            return null;
        }
        return cm.getActiveNetwork();
    }

    /**
     * Null when there is no context, no service or no active network; isAvailable, isConnected,
     * isConnectedOrConnecting and getNetworkType all build on this.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = getConnectivityManager(context);
        if (cm == null) {
            return null;
        }
        return cm.getActiveNetworkInfo();
    }

    /**
     * The order of checks matters: with no connection the result is "none", on Wi-Fi it is "WIFI",
     * and any other connected transport falls through to the telephony-based name, which can be
     * "unknown".
     */
    public static String getNetworkName(Context context) {
        if (!isConnected(context)) {
            return NETWORK_NAME_NONE;
        }
        return isWifi(context) ? NETWORK_NAME_WIFI : getMobileNetworkName(context);
    }

    /**
     * Returns -1 when there is no active network. Otherwise it is a ConnectivityManager TYPE_*
     * value, which isMobile and isWifi compare; -1 matches neither.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        if (networkInfo == null) {
            return -1;
        }
        return networkInfo.getType();
    }

    /**
     * Returns an empty string rather than null when there is no active network.
     */
    public static String getNetworkTypeName(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        if (networkInfo == null) {
            return "";
        }
        return networkInfo.getTypeName();
    }

    /**
     * Starts at NETWORK_TYPE_UNKNOWN, so any throwable in the outer try yields unknown. With a
     * valid default data subscription it reads that subscription's data network type through
     * reflection, and falls back to getNetworkType if that fails.
     */
    private static int getNetWorkType(Context context) {
        int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            int subId = getSubId();
            if (subId == SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                networkType = tm.getNetworkType();
            } else {
                try {
                    Method method = TelephonyManager.class.getDeclaredMethod(
                            "getDataNetworkType",
                            int.class);
                    method.setAccessible(true);
                    networkType = (Integer) method.invoke(tm, subId);
                } catch (Throwable ignore) {
                    networkType = tm.getNetworkType();
                }
            }
        } catch (Throwable ignore) {
        }
        // Only LTE can be promoted, because NR non-standalone reports LTE as the data type.
        if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
            return adjustNetworkType(context, networkType);
        }
        return networkType;
    }

    /**
     * getDefaultDataSubscriptionId needs API 24; below that, report invalid so the callers use
     * plain TelephonyManager calls.
     */
    private static int getSubId() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return SubscriptionManager.INVALID_SUBSCRIPTION_ID;
        }
        return SubscriptionManager.getDefaultDataSubscriptionId();
    }

    public static TelephonyManager getTelephonyManager(Context context) {
        if (context == null) {
            return null;
        }
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * The service is fetched through the application context, not the passed one.
     */
    public static WifiManager getWifiManager(Context context) {
        if (context == null) {
            return null;
        }
        return (WifiManager) context.getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
    }

    /**
     * WIFI_STATE_UNKNOWN when there is no context.
     */
    public static int getWifiState(Context context) {
        WifiManager manager = getWifiManager(context);
        if (manager == null) {
            return WifiManager.WIFI_STATE_UNKNOWN;
        }
        return manager.getWifiState();
    }

    /**
     * Each go*Settings method does nothing for a null context and prints and swallows any
     * exception from startActivity, such as no activity resolving the action.
     */
    public static void goAirplaneSettings(Context context) {
        if (context == null) {
            return;
        }
        try {
            context.startActivity(
                    new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void goDataRoamingSettings(Context context) {
        if (context == null) {
            return;
        }
        try {
            context.startActivity(
                    new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void goNetworkOperatorSettings(Context context) {
        if (context == null) {
            return;
        }
        try {
            context.startActivity(
                    new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void goSettings(Context context) {
        if (context == null) {
            return;
        }
        try {
            context.startActivity(
                    new Intent(Settings.ACTION_SETTINGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void goWifiSettings(Context context) {
        if (context == null) {
            return;
        }
        try {
            context.startActivity(
                    new Intent(Settings.ACTION_WIFI_SETTINGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void goWirelessSettings(Context context) {
        if (context == null) {
            return;
        }
        try {
            context.startActivity(
                    new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All three connection checks return false when there is no active network.
     */
    public static boolean isAvailable(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        return networkInfo != null && networkInfo.isAvailable();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isConnectedOrConnecting(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * True for any of five mobile TYPE_* values; -1 from getNetworkType matches none of them.
     */
    public static boolean isMobile(Context context) {
        int type = getNetworkType(context);
        return type == ConnectivityManager.TYPE_MOBILE
                || type == ConnectivityManager.TYPE_MOBILE_HIPRI
                || type == ConnectivityManager.TYPE_MOBILE_DUN
                || type == ConnectivityManager.TYPE_MOBILE_MMS
                || type == ConnectivityManager.TYPE_MOBILE_SUPL;
    }

    /**
     * Plain substring match on ServiceState.toString(); either marker is enough, and null or empty
     * text gives false.
     */
    private static boolean isServiceStateFiveGAvailable(String serviceState) {
        return !TextUtils.isEmpty(serviceState) && (serviceState.contains(
                "nrState=NOT_RESTRICTED")
                || serviceState.contains("nrState=CONNECTED"));
    }

    public static boolean isWifi(Context context) {
        return getNetworkType(context) == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager manager = getWifiManager(context);
        return manager != null && manager.isWifiEnabled();
    }

    /**
     * Lint's permission warning is suppressed. The result is false when there is no manager or
     * when setWifiEnabled itself reports failure.
     */
    @SuppressLint("MissingPermission")
    public static boolean setWifiEnabled(Context context, boolean enabled) {
        WifiManager manager = getWifiManager(context);
        return manager != null && manager.setWifiEnabled(enabled);
    }

}
