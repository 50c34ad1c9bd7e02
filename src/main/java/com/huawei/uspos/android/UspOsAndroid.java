/*
 * Passes messages from the native layer to the Android main thread: sendMessage queues what and
 * obj on a main-looper handler, which hands each one to UspSys.driveMsg. loadThirdLibrary loads
 * four native libraries through UspSys.
 */
package com.huawei.uspos.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.usp.UspSys;
import com.huawei.usp.UspSysInterface;

public class UspOsAndroid implements UspSysInterface {

    public UspOsAndroid() {
    }

    /**
     * Returns 0 when the message was queued and 1 when Handler.sendMessage reports failure, for
     * example once the looper is quitting.
     */
    public int sendMessage(int what, Object obj) {
        return mJniMsgHandler.sendMessage(mJniMsgHandler.obtainMessage(what,
                obj)) ? 0 : 1;
    }

    public void loadThirdLibrary() {
        UspSys.loadLibrary("hw_sys");
        UspSys.loadLibrary("cryptotsc");
        UspSys.loadLibrary("ssltsc");
        UspSys.loadLibrary("usptls");
    }

    /**
     * Static, so every instance shares one queue; messages reach driveMsg on the main thread in
     * the order they were sent.
     */
    private static final Handler mJniMsgHandler = new Handler(Looper
            .getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            UspSys.driveMsg(msg.what, msg.obj);
        }
    };

}
