package com.huawei.rcs.upgrade;

import android.content.Context;

/**
 * Stand-in for the Huawei RCS SDK's upgrade module (its device-management server can't be had
 * here): init keeps the context and nothing is ever offered for upgrade.
 */
public class UpgradeApi {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx;
    }
}
