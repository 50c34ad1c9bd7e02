/*
 * Builds a cached-info string "0#date#x#text", where x is entry 2 of the account's existing cached
 * info or "0" when there is none. It saves the string through IMService and then sends a
 * "com.bramero.vwechat.V2" broadcast with type 3.
 */
package com.bramero.vwechat.util;

import android.content.Context;
import android.content.Intent;

import com.bramero.vwechat.service.IMService;

import java.util.Map;

public class UtilTest {

    // 测试时使用
    public static void sendMessageAndBroadcast(Context context, String mAccount, String messageText, long messageDate) {
        Map<Integer, String> cachedInfo = IMService.getCachedInfo(mAccount, context);
        String resultVal;
        if (cachedInfo == null || cachedInfo.isEmpty()) {
            // For example, date 1000 and text "hi" with nothing cached gives "0#1000#0#hi".
            resultVal = "0#" + messageDate + "#0#" + messageText;
        } else {
            resultVal = "0#" + messageDate + "#" + cachedInfo.get(2) + "#" + messageText;
        }
        IMService.saveCachedInfo(mAccount, resultVal, context);
        Intent intent = new Intent("com.bramero.vwechat.V2");
        intent.putExtra("type", 3);
        context.sendBroadcast(intent);
    }
}
