/*
 * Passes the connectivity check straight to TANetWorkUtil, so both give the same answer.
 */
package com.zentezo.strangecallssdk.utils;

import android.content.Context;

import com.zentezo.strangecallssdk.netstate.TANetWorkUtil;

/**
 * 网络检查
 */
public class CheckNetwork {

    public static boolean isNetworkAvailable(Context context) {
        return TANetWorkUtil.isNetworkAvailable(context);
    }
}
