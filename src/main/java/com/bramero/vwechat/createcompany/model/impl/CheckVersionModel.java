/*
 * Checks the app version on a worker thread and delivers the result to an IRequestListener on the
 * main thread; showing the update dialog is left to VersionCheck.
 */
package com.bramero.vwechat.createcompany.model.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.createcompany.model.ICheckVersionModel;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.util.newVersion.VersionCheck;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CheckVersionModel implements ICheckVersionModel {

    private final VersionCheck versionCheck;
    private final IRequestListener requestListener;

    public CheckVersionModel(Context context, IRequestListener requestListener) {
        versionCheck = new VersionCheck(context);
        this.requestListener = requestListener;
    }

    @Override
    public void showUpdateDialog(boolean isSuccess, String msg) {
        versionCheck.checkVersionWithTel(isSuccess, msg);
    }

    /**
     * Each call creates its own single-thread executor and runs the blocking checkVersionSync
     * there. The outcome is then posted to the main looper, so the listener runs on the UI thread.
     * A result of 0 is success with a null payload. Any other code becomes a failure whose
     * response code is that number as text, so a result of 3 arrives as responseCode "3". A null
     * listener drops the result.
     */
    @Override
    public void checkVersion(final String version) {
        final Executor checkVersionExecutor = Executors.newSingleThreadExecutor();
        final Handler mHandler = new Handler(Looper.getMainLooper());
        checkVersionExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Integer integer = versionCheck.checkVersionSync(version);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (requestListener == null) return;
                        if (integer == 0) {
                            requestListener.onSuccess(null);
                        } else {
                            HttpResponse httpResponse = new HttpResponse();
                            httpResponse.setResponseCode(String.valueOf(integer));
                            requestListener.onFailed(httpResponse);
                        }
                    }
                });
            }
        });
    }
}
