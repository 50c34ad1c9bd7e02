/*
 * Reports the device's connection as numeric codes and display labels using ConnectivityManager
 * and TelephonyManager. getNetworkType classifies the active connection as Wi-Fi, one of two
 * mobile access kinds, or 0; getNetGenerationInfo builds a label from that result and, for mobile
 * links, from the radio generation given by getNetGeneration. getNetworkType reads
 * Constant.application, so that must be set before it or getNetGenerationInfo is called.
 */
package com.bramero.migushanpao.network.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.bramero.migushanpao.bean.Constant;
import com.bramero.migushanpao.utils.StringUtil;

public class NetworkUtil {
    public static final int NETTYPE_NO = 0;
    public static final int NETTYPE_2G = 2;
    public static final int NETTYPE_3G = 3;
    public static final int NETTYPE_4G = 4;
    public static final int NETTYPE_UNKOWN = -1;
    /**
     * These three codes form a separate scale from the public generation codes and share the
     * values 2 and 3 with them, so results of getNetworkType and getNetGeneration are not
     * interchangeable.
     */
    private static final int NETTYPE_WIFI = 0x01;
    private static final int NETTYPE_CMWAP = 0x02;
    private static final int NETTYPE_CMNET = 0x03;

    /**
     * 获取网络代数（2G、3G或4G）
     * 通过getNetworkType，区分2G为2，3G为3，4G为4
     *
     * @param context 上下文
     * @return return
     */
    public static int getNetGeneration(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        int networkType;
        // With no active or available network the telephony type is never consulted and NETTYPE_NO
        // (0) is returned.
        if (info != null && info.isAvailable()) {
            TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int networkTypeInfo = mTelephonyManager.getNetworkType();
            switch (networkTypeInfo) {
                //如果是2G类型
                case TelephonyManager.NETWORK_TYPE_GPRS://2G
                case TelephonyManager.NETWORK_TYPE_EDGE://2G
                case TelephonyManager.NETWORK_TYPE_CDMA://2G
                case TelephonyManager.NETWORK_TYPE_1xRTT://2G
                case TelephonyManager.NETWORK_TYPE_IDEN://2G
                    networkType = NETTYPE_2G;
                    break;
                //如果是3G类型
                case TelephonyManager.NETWORK_TYPE_UMTS://3G
                case TelephonyManager.NETWORK_TYPE_EVDO_0://3G
                case TelephonyManager.NETWORK_TYPE_EVDO_A://3G
                case TelephonyManager.NETWORK_TYPE_HSDPA://3G
                case TelephonyManager.NETWORK_TYPE_HSUPA://3G
                case TelephonyManager.NETWORK_TYPE_HSPA://3G
                case TelephonyManager.NETWORK_TYPE_EVDO_B://3G
                case TelephonyManager.NETWORK_TYPE_EHRPD://3G
                case TelephonyManager.NETWORK_TYPE_HSPAP://3G
                    networkType = NETTYPE_3G;
                    break;
                //如果是4G类型
                case TelephonyManager.NETWORK_TYPE_LTE:
                    networkType = NETTYPE_4G;
                    break;
                // Any radio type not listed above, including an unknown one, is reported as 3G.
                default:
                    networkType = NETTYPE_3G;
                    break;
            }
        } else {
            networkType = NETTYPE_NO;
        }
        return networkType;
    }

    /**
     * 获取网络类型
     *
     * @param context 上下文
     * @return return
     */
    public static String getNetGenerationInfo(Context context) {
        String type;
        // Wi-Fi takes precedence; the generation is looked up only for the two mobile codes.
        int rawType = getNetworkType();
        if (rawType == NetworkUtil.NETTYPE_WIFI) {
            type = "WIFI";
        } else if (rawType == NetworkUtil.NETTYPE_CMWAP || rawType == NetworkUtil.NETTYPE_CMNET) {
            // 获取网络代数
            int netType = NetworkUtil.getNetGeneration(context);
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // If the active network is missing or unavailable at this point, the label is an empty
            // string rather than "无网络".
            if (info != null && info.isAvailable()) {
                switch (netType) {
                    case NETTYPE_2G:
                        type = "2G";
                        break;
                    case NETTYPE_3G:
                        type = "3G";
                        break;
                    case NETTYPE_4G:
                        type = "4G";
                        break;
                    // Reached when getNetGeneration returns NETTYPE_NO, the only value it can give
                    // besides 2, 3 and 4.
                    default:
                        type = "无网络";
                        break;
                }
            } else {
                type = "";
            }
        } else {
            // Covers code 0: no active network, a mobile link with empty extra info, or any type
            // other than mobile and Wi-Fi.
            type = "";
        }
        return type;
    }

    /**
     * 通过是WAP还是NET（上网类型）
     *
     * @return return
     */
    public static int getNetworkType() {
        // Starts at 0, which is returned unchanged when nothing below matches.
        int netType = 0;
        // Uses the global Constant.application rather than a caller's context.
        ConnectivityManager connectivityManager = (ConnectivityManager) Constant.application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            int nType = activeNetInfo.getType();
            if (nType == ConnectivityManager.TYPE_MOBILE) {
                String extraInfo = activeNetInfo.getExtraInfo();
                if (!StringUtil.isEmpty(extraInfo)) {
                    // Extra info is compared case-insensitively: "CMNET" lowercases to "cmnet" and
                    // yields 3, while any other non-empty value yields 2.
                    netType = extraInfo.toLowerCase().equals("cmnet") ? NETTYPE_CMNET : NETTYPE_CMWAP;
                }
            } else if (nType == ConnectivityManager.TYPE_WIFI) {
                // Wi-Fi yields 1 regardless of its extra info.
                netType = NETTYPE_WIFI;
            }
        }
        return netType;
    }
}
