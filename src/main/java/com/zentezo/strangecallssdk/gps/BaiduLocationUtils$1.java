package com.zentezo.strangecallssdk.gps;

import com.zentezo.strangecallssdk.utils.StrangeLog;

/**
 * 定位超时任务：10秒后，无论是否获得了位置信息都会停止定位
 */
class BaiduLocationUtils$1  implements Runnable
{
    BaiduLocationUtils locationUtils;

    BaiduLocationUtils$1(BaiduLocationUtils utils) {
        super();
        locationUtils = utils;
    }

    @Override
    public void run() {
        try {
            // An interrupted sleep is logged and the stop still happens, just earlier than 10
            // seconds.
            Thread.sleep(10 * 1000);
        }
        catch(Throwable e) {
            StrangeLog.info("locationUtils", "Sleep:" + e.toString());
        }

        StrangeLog.info("locationUtils", "Sleep timeout:" + locationUtils.locationClient);
        // This also runs after a successful fix. stopLocation then only logs, because
        // locationClient is already null.
        locationUtils.stopLocation();
    }
}
