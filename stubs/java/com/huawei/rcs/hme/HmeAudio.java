package com.huawei.rcs.hme;

import android.content.Context;

/**
 * Stand-in for the Huawei RCS SDK's HME audio engine (a native media engine, which can't be had
 * here): setup keeps the context; no audio is processed.
 */
public class HmeAudio {
    private static Context context;

    public static void setup(Context ctx) {
        context = ctx;
    }
}
