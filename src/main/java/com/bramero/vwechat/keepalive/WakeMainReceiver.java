package com.bramero.vwechat.keepalive;

import android.content.Context;
import android.content.Intent;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.netty.service.ReConnectService;
import com.bramero.vwechat.phonestate.PhoneAboutService;

/**
 * @ Description 主体服务拉活
 */
public class WakeMainReceiver extends WakeReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs first, so both wake services start even when no user is logged in.
        super.onReceive(context, intent);
        if (LoginUtil.isWorkedUser(context)) { // 如果已登陆
            /** 启动重连服务，不需要心跳 */
            Intent start_NT_Service = new Intent();
            // Reconnect is launched with needHeart false. The phone service is queued as a job
            // rather than started directly.
            start_NT_Service.putExtra("needHeart", false);
            ReConnectService.launch(context, start_NT_Service);
            /** 启动电话服务 */
            Intent start_phone_service = new Intent();
            PhoneAboutService.enqueueCallJob(context, start_phone_service);
        }
    }
}
