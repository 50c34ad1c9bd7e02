/*
 * Requests an SMS code off the main thread. The server call runs on a shared thread pool, the
 * reply is parsed on the main thread, and the outcome reaches the caller's handler as a Message.
 * what 1 means success and what 3 means an empty or unreadable reply, and both carry type. what 2
 * carries the server's response_desc.
 */
package com.bramero.vwechat.ui.password;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.UIHelper;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class GetCodeTask {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void requestCode(Context context, String telNum, Handler callbackHandler, String type) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The main-looper handler lands in sendRequest's callbackHandler parameter and the
        // caller's handler in its handler parameter. This is why parsing and the toast run on the
        // main thread.
        executor.execute(() -> sendRequest(telNum, type, mainHandler, context, callbackHandler));
    }

    private static void handleResponse(String result, Context mContext, String type, Handler handler) {
        try {
            // Only this branch shows a toast; the exception path below reports the same what 3
            // without one.
            if ("".equals(result) || result == null) {
                UIHelper.showToast(mContext, "连接异常，请检查网络！");
                Message message1 = new Message();
                message1.what = 3;
                message1.obj = type;
                handler.sendMessage(message1);
            } else {
                JSONObject jsonObject = new JSONObject(result);
                // Success is the string 0000 in response_code.
                if (jsonObject.getString("response_code").equals("0000")) {
                    Message message = new Message();
                    message.what = 1;
                    message.obj = type;
                    handler.sendMessage(message);
                } else {
                    String response_desc = jsonObject.getString("response_desc");
                    Message message = new Message();
                    message.what = 2;
                    message.obj = response_desc;
                    handler.sendMessage(message);
                }
            }
        } catch (Exception e) {
            Message message = new Message();
            message.what = 3;
            message.obj = type;
            handler.sendMessage(message);
        }
    }

    private static void sendRequest(String telNum, String type, Handler callbackHandler, Context context, Handler handler) {
        String result;
        HashMap<String, String> params = new HashMap<>();
        params.put("telNum", telNum);

        // Type picks the endpoint: 0 gives 6030, 1 gives 6031, and anything else, null included,
        // gives 6035.
        if ("0".equals(type)) {
            result = HttpUtil.getInstance().requestRSA(params, "6030");
        } else if ("1".equals(type)) {
            result = HttpUtil.getInstance().requestRSA(params, "6031");
        } else {
            result = HttpUtil.getInstance().requestRSA(params, "6035");
        }

        String finalResult = result;
        callbackHandler.post(() -> handleResponse(finalResult, context, type, handler));
    }
}
