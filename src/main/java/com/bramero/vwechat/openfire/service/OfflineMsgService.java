/*
 * Drains the app-wide allOfflineMsg queue that IMChatService fills for position 8 messages. On
 * creation it starts a thread that passes each queued JSON message to pushOffline, removes it, and
 * pauses one second before the next. After the loop it stops the service.
 */
package com.bramero.vwechat.openfire.service;

import android.content.Intent;

import com.bramero.vwechat.VWeChatApplication;

import org.json.JSONObject;

public class OfflineMsgService extends BaseMsgService {
    static final String TAG = "OfflineMsgService";
    public static final String ACTION = "com.bramero.vwechat.openfire.service.OfflineMsgService";

    @Override
    public void onCreate() {
        super.onCreate();
        this.operationOffline();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    public void operationOffline() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The queue size is logged before and after the loop to show how many entries were
                // handled.
                System.out.println("离线消息记录：" + VWeChatApplication.getInstance().allOfflineMsg.size());
                for (JSONObject json : VWeChatApplication.getInstance().allOfflineMsg) {
                    pushOffline(json);
                    VWeChatApplication.getInstance().allOfflineMsg.remove(json);
                    try {
                        // The one-second pause spaces out handling, so n queued messages take
                        // about n seconds.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
                System.out.println("离线消息记录：" + VWeChatApplication.getInstance().allOfflineMsg.size());
                // stopSelf runs on the worker thread once the loop ends, even if entries were
                // added meanwhile.
                OfflineMsgService.this.stopSelf();
            }
        }).start();
    }

}
