/*
 * PayTask.pay blocks until the payment flow finishes, so this runnable sends the raw result string
 * to PayManager's handler as message 1. PayResultHandler then parses it on the handler's thread.
 */
package com.zentezo.yellowpage.pay;

import android.os.Message;

import com.alipay.sdk.app.PayTask;

final class PayRunnable implements Runnable {
	final String orderInfo;
	final PayManager owner;

	PayRunnable(PayManager payManager, String orderInfo) {
		this.owner = payManager;
		this.orderInfo = orderInfo;
	}

	@Override
	public final void run() {
		// 构造PayTask 对象
		PayTask alipay = new PayTask(this.owner.activity);
		// 调用支付接口，获取支付结果
		String result = alipay.pay(orderInfo, true);

		Message msg = new Message();
		msg.what = 1;
		msg.obj = result;
		this.owner.handler.sendMessage(msg);
	}
}
