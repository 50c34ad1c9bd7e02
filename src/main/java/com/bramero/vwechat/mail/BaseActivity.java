/*
 * Base for mail activities. Between onCreate and onDestroy, each instance listens through
 * LocalBroadcastManager for the "com.bramero.vwechat.V1" action. It finishes itself when the
 * broadcast's int extra "type" is 11 or 15. Subclasses must call super in onCreate and onDestroy
 * to keep registration and removal paired. handleMessage2 is an empty hook.
 */
package com.bramero.vwechat.mail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * 所有邮件Activity基类
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter inf = new IntentFilter("com.bramero.vwechat.V1");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, inf);
    }

    // 收到类型为 11 或 15 的广播时关闭界面
    BroadcastReceiver receiver =  new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without "type" reads as 0 and leaves the screen open.
            int msgType = intent.getIntExtra("type", 0);
            if (msgType == 11 ||
                    msgType == 15) {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    public void handleMessage2(Message message) {
    }
}
