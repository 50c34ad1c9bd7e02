package com.huawei.rcs.message;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Huawei RCS SDK's messaging entry point (the IMS message core can't be had here):
 * it keeps the context and the configuration it is given; no message is ever pending.
 */
public class MessagingApi {
    private static Context context;
    private static final Map<Integer, String> config = new HashMap<Integer, String>();

    public static void init(Context ctx) {
        context = ctx;
    }

    public static void setConfig(int item, int sub, String value) {
        config.put(item, value);
    }

    public static void openTolistUncompletedMessage() {
    }
}
