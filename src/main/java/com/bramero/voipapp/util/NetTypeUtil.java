/*
 * Asks the system ConnectivityManager for the active network and turns it into one number,
 * checking the connection before the type.
 */
package com.bramero.voipapp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network check before a conference: 0 no network, 1 wifi, 2 an operator (mobile) network.
 */
public class NetTypeUtil {
    public static int getNetworkTypeMeeting(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that is present but not yet connected counts as none.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected type other than Wi-Fi, such as Ethernet, also gives 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }
}
