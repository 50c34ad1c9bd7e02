/*
 * Passes Android Handler messages to a BaseActivity held only through a weak reference, so a
 * queued message does not keep the activity alive. Once the activity has been collected, messages
 * are dropped.
 */
package com.bramero.vwechat.mail.app;

import android.os.Handler;
import android.os.Message;

import com.bramero.vwechat.mail.BaseActivity;
import com.bramero.vwechat.mail.BaseFragmentActivity;

import java.lang.ref.WeakReference;

/**
 * <p>Description: 消息监听器</p>
 */
public class MyHandler extends Handler {
    WeakReference<BaseActivity> activityRef;
    WeakReference<BaseFragmentActivity> fragmentActivityRef;

    public MyHandler(BaseActivity activity) {
        this.activityRef = new WeakReference(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        // The activity reference wins. The fragment-activity reference is used only when
        // activityRef is null.
        if (this.activityRef != null) {
            BaseActivity activity = this.activityRef.get();
            if (activity != null) {
                activity.handleMessage2(msg);
            }
        } else if (this.fragmentActivityRef != null) {
            BaseFragmentActivity activity = this.fragmentActivityRef.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }
}
