package com.huawei.rcs.contact_sync;

import android.content.Context;

/**
 * Stand-in for the Huawei RCS SDK's contact sync module (its sync server can't be had here).
 */
public class ContactSyncApi {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx;
    }
}
