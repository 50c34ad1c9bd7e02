/*
 * Wraps the SciPush service. init starts it and registers a callback, and enablePush and
 * disablePush request a change. The outcome comes back through the callback, which rebroadcasts it
 * as a local Intent. setConfig and getConfig pass a major type, minor type and string value
 * straight through, using the constants below as keys and values.
 */
package com.huawei.rcs.push;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.sci.SciLog;
import com.huawei.sci.SciPush;
import com.huawei.sci.SciPushCb;

public class PushApi
{
    public static final int CONFIG_MAJOR_TYPE_PUSH_CONFIG = 0;

    public static final int CONFIG_MINOR_TYPE_SUPPORT_PUSH = 0;
    public static final int CONFIG_MINOR_TYPE_PUSH_SERVER_URL = 1;
    public static final int CONFIG_MINOR_TYPE_PUSH_PUSH_EXPIRE = 2;
    public static final int CONFIG_MINOR_TYPE_PUSH_SERVER_URL_BACKUP = 3;
    public static final int CONFIG_MINOR_TYPE_PUSH_OSTYPE = 4;

    /**
     * String values paired with CONFIG_MINOR_TYPE_SUPPORT_PUSH; for example
     * setConfig(CONFIG_MAJOR_TYPE_PUSH_CONFIG, CONFIG_MINOR_TYPE_SUPPORT_PUSH,
     * VALUE_MINOR_TYPE_SUPPORT_PUSH) passes 0, 0 and "1".
     */
    public static final String VALUE_MINOR_TYPE_SUPPORT_PUSH = "1";
    public static final String VALUE_MINOR_TYPE_NOT_SUPPORT_PUSH = "0";

    public static final String VALUE_OSTYPE_XIAOMI = "Android_Xiaomi";
    public static final String VALUE_OSTYPE_BAIDU = "Android_Baidu";
    public static final String VALUE_OSTYPE_HUAWEI = "Android_Huawei";

    public static final int PUSH_LANG_ENGLISH = 0;
    public static final int PUSH_LANG_CHINESE = 1;
    public static final int PUSH_LANG_CHINESE_TRADITIONAL = 200;
    public static final int PUSH_LANG_FRENCH = 2;
    public static final int PUSH_LANG_GERMAN = 3;
    public static final int PUSH_LANG_GREEK = 4;
    public static final int PUSH_LANG_ITALIAN = 5;
    public static final int PUSH_LANG_RUSSIAN = 6;
    public static final int PUSH_LANG_SPANISH = 7;

    /**
     * Action of the local broadcast sent from the callback; it carries the PARAM_PUSH_STATE and
     * PARAM_PUSH_TYPE extras.
     */
    public static final String EVENT_PUSH_RESULT = "com.huawei.rcs.push.PUSH_RESULT";
    private static LocalBroadcastManager broadcastManager;
    public static final String PARAM_PUSH_STATE = "push_state";
    public static final int PUSH_STATE_RESULT_OK = 0;
    public static final int PUSH_STATE_RESULT_FAIL = 1;
    public static final String PARAM_PUSH_TYPE = "push_type";
    public static final int PUSH_TYPE_ENABLE = 0;
    public static final int PUSH_TYPE_DISABLE = 1;
    public static final String DM_OPENAPI_SENDERID = "./HuaweiExt/OpenApi/SenderID";

    /**
     * Both handlers send an EVENT_PUSH_RESULT Intent with the state narrowed from long to int, and
     * push_type 0 for enable or 1 for disable, matching PUSH_TYPE_ENABLE and PUSH_TYPE_DISABLE.
     * They use broadcastManager, so they depend on init having set it, and each returns 0.
     */
    private static SciPushCb.Callback callback = new SciPushCb.Callback()
    {
        @Override
        public final int sciPushCbSetPush(long state)
        {
            Intent intent = new Intent("com.huawei.rcs.push.PUSH_RESULT");

            intent.putExtra("push_state", (int)state);
            intent.putExtra("push_type", 0);

            PushApi.broadcastManager.sendBroadcast(intent);

            SciLog.logNty("PushApi", "EVENT_PUSH_RESULT: push enable. state:" + state);
            return 0;
        }

        @Override
        public final int sciPushCbSetUnPush(long state)
        {
            Intent intent = new Intent("com.huawei.rcs.push.PUSH_RESULT");

            intent.putExtra("push_state", (int)state);
            intent.putExtra("push_type", 1);

            PushApi.broadcastManager.sendBroadcast(intent);

            SciLog.logNty("PushApi", "EVENT_PUSH_RESULT: push disable. state:" + state);
            return 0;
        }
    };

    public static void init(Context ctx)
    {
        SciLog.logApi("PushApi", "init");
        // A failed initial is only logged; the callback and the broadcast manager are still set
        // up.
        if (0 != SciPush.initial()) {
            SciLog.e("PushApi", "init:  SciPush.initial failed");
        }
        SciPushCb.setCallback(callback);
        broadcastManager = LocalBroadcastManager.getInstance(ctx);
    }

    public static boolean isSupportPush()
    {
        return SciPush.getIsSupportPush();
    }

    public static void enablePush(int osType, String serverUrl)
    {
        SciLog.logApi("PushApi", "enablePush");
        SciPush.enablePush(osType, serverUrl);
    }

    public static void disablePush(int osType, String deviceToken)
    {
        SciLog.logApi("PushApi", "disablePush");
        // A null token is sent as the literal string "NULL" rather than as null.
        if (deviceToken == null) {
            SciPush.disablePush(osType, "NULL");
        } else {
            SciPush.disablePush(osType, deviceToken);
        }
    }

    /**
     * Returns SciPush's status code unchanged; getConfig likewise returns the stored string just
     * as SciPush gives it.
     */
    public static int setConfig(int majorType, int minorType, String value)
    {
        return SciPush.setCfgValue(majorType, minorType, value);
    }

    public static String getConfig(int majorType, int minorType)
    {
        return SciPush.getCfgValue(majorType, minorType);
    }
}
