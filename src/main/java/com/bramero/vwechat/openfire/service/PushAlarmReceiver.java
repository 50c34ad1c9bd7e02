/*
 * Handles an alarm broadcast by trying to download a logo file in the background, using the
 * app-wide gCount as an attempt counter. The first alarm with gCount 0 only sets it to 1 and
 * downloads nothing; later alarms download from filePath into fileName. Success resets the count
 * and stops monitoring, while failure stores logoTime in ACache under fileName. Missing path
 * extras stop monitoring at once.
 */
package com.bramero.vwechat.openfire.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.bramero.vwechat.VWeChatApplication;
import com.bramero.migushanpao.utils.StringUtil;
import com.bramero.vwechat.openfire.util.LoginUtil;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.im.util.FileUtil;

public class PushAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The download runs in an AsyncTask so onReceive returns at once instead of blocking the
        // main thread.
        new AsyncTask<String, Integer, Void>() {
            @Override
            protected Void doInBackground(String... params) {
                String filePath = intent.getStringExtra("filePath");
                String fileName = intent.getStringExtra("fileName");
                String logoTime = intent.getStringExtra("logoTime");

                if (!StringUtil.isEmpty(filePath) && !StringUtil.isEmpty(fileName)) {
                    int i = VWeChatApplication.getInstance().getgCount();
                    // The first alarm only arms the counter; the download starts on the next one.
                    if (i == 0) {
                        VWeChatApplication.getInstance().setgCount(i + 1);
                    } else {
                        // Counts 1 to 5 just increment. At 6 the count resets to 0 and monitoring
                        // stops, but this alarm still tries the download below.
                        if (i > 5) {
                            // 重试次数过多：重置计数并停止监听
                            VWeChatApplication.getInstance().setgCount(0);
                            LoginUtil.stopMonitorByLogo();
                        } else {
                            VWeChatApplication.getInstance().setgCount(i + 1);
                        }
                        boolean isSuccess = FileUtil.loadImageFromUrl(filePath, fileName);
                        if (isSuccess) {
                            VWeChatApplication.getInstance().setgCount(0);
                            LoginUtil.stopMonitorByLogo();
                        } else {
                            ACache mcache = ACache.get(VWeChatApplication.getInstance()
                                    .getApplicationContext());
                            // On failure the alarm's logoTime is cached under the file name.
                            mcache.put(fileName, logoTime);
                        }
                    }
                } else {
                    LoginUtil.stopMonitorByLogo();
                    VWeChatApplication.getInstance().setgCount(0);
                }
                return null;
            }
        }.execute();
    }

}
