/*
 * Keeps the chat services running from a separate service. On create and on every memory-trim
 * callback, it checks whether the named process runs and, if not, starts ReConnectService and
 * IMChatService through its own binder stub. Bound clients get the same stub from onBind and can
 * start or stop both services. START_STICKY asks the system to recreate the service after it is
 * killed.
 */
package com.bramero.vwechat.openfire.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.bramero.vwechat.StrongService;

/**
 * 守护进程Service
 */
public class DaemonService extends Service {

    private String TAG = this.getClass().getName();
    // 本地服务
    private String Process_Name = "com.bramero.vwechat";
    /**
     * 实现StrongService接口
     */
    private StrongService startS1 = new StrongService.Stub() {
        @Override
        public void stopService() throws RemoteException {
            Intent reconnectIntent = new Intent(getBaseContext(), ReConnectService.class);
            getBaseContext().stopService(reconnectIntent);
            Intent chatIntent = new Intent(getBaseContext(), IMChatService.class);
            getBaseContext().stopService(chatIntent);
        }

        @Override
        public void startService() throws RemoteException {
            Intent reconnectIntent = new Intent(getBaseContext(), ReConnectService.class);
            getBaseContext().startService(reconnectIntent);

            Intent chatIntent = new Intent(getBaseContext(), IMChatService.class);
            getBaseContext().startService(chatIntent);
        }
    };

    @Override
    public void onTrimMemory(int level) {
        keepService1();
    }

    @Override
    public void onCreate() {
        keepService1();

    }

    /**
     * 进程未运行时开启服务
     */
    private void keepService1() {

        boolean isRun1 = Utils.isProessRunning(this, Process_Name);
        if (!isRun1) {
            try {
                startS1.startService();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY has the system recreate the service after a kill, so onCreate runs
        // keepService1 again.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {

        return startS1.asBinder();
    }

}
