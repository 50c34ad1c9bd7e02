/*
 * Reads the active network from ConnectivityManager through one private lookup. It reports either
 * whether that network is connected or, as a netType, whether it is Wi-Fi, some other type, or
 * absent.
 */
package com.zentezo.strangecallssdk.netstate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
public class TANetWorkUtil {

    public enum netType {
        wifi, mobile, noneNet
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static netType getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that is still connecting also counts as none.
        if (info == null || !info.isConnected()) {
            return netType.noneNet;
        }
        // Any connected type other than Wi-Fi, Ethernet included, is reported as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? netType.wifi : netType.mobile;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager gives null, the same as having no active network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
