package com.huawei.rcs.call;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Huawei RCS SDK's call API. The IMS call engine and a call network can't be had
 * here: a call placed through it is a {@link CallSession} that stays outgoing until it is ended,
 * and each ended call goes into the SDK's call log ({@link CallLogApi}).
 */
public class CallApi {
    static Context context;
    private static final Map<Integer, String> config = new HashMap<Integer, String>();
    private static CallSession foreground;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static void setConfig(int item, int sub, String value) {
        config.put(item, value);
    }

    public static CallSession initiateAudioCall(String number) {
        return start(number, 0);
    }

    public static CallSession initiateVideoCall(String number) {
        return start(number, 1);
    }

    public static CallSession getForegroudCallSession() {
        return foreground;
    }

    static CallSession start(String number, int type) {
        CallSession session = new CallSession(number, type, 2, 0);
        foreground = session;
        return session;
    }

    static void ended(CallSession session, long startMillis) {
        if (session.equals(foreground)) {
            foreground = null;
        }
        CallLogApi.add(session, startMillis);
    }
}
