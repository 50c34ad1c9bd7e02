package com.huawei.rcs.contact;

import android.content.Context;

/**
 * Stand-in for the Huawei RCS SDK's contact module entry point (its native core can't be had here).
 */
public class ContactApi {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx;
    }
}
