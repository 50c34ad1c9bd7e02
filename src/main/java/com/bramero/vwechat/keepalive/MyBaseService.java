package com.bramero.vwechat.keepalive;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started-only base: onBind returns null, so binding yields no interface.
 */
public class MyBaseService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
