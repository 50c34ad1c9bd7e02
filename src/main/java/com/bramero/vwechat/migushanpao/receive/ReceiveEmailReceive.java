/*
 * Reacts to a broadcast by asking the mail receiver singleton to refresh mail, then starting the
 * periodic loop service; it does no other work.
 */
package com.bramero.vwechat.migushanpao.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bramero.vwechat.mail.service.MailReceiverService;
import com.bramero.vwechat.migushanpao.service.RegularlyLoopService;

/**
 * Desction 接收邮件广播
 */
public class ReceiveEmailReceive extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 启动邮件接受线程，用于接收邮件
        MailReceiverService.getInstance().refreshEmail();
        // 启动定时循环
        RegularlyLoopService.start();
    }
}
