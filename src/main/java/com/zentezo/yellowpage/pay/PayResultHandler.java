/*
 * Turns payment results from PayRunnable into a numeric code that is stored on PayManager and
 * reported to its callback. Message 1 parses the result string: status 9000 maps to 100, 8000 to
 * 104, 6001 to 103, and anything else, including a missing status, to 102. Message 2 reports 102
 * directly, and other message codes are ignored.
 */
package com.zentezo.yellowpage.pay;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

final class PayResultHandler extends Handler {
	final PayManager owner;

	PayResultHandler(PayManager payManager) {
		// The no-argument Handler constructor binds to the constructing thread's Looper, so
		// handleMessage and the callback run on that thread.
		super();
		this.owner = payManager;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.parseResult();
				String resultStatus = payResult.getResultStatus();
				// “9000”代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					this.owner.resultCode = 100;
				} else {
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						this.owner.resultCode = 104;
					} else {
						// “6001”代表用户中途取消
						if (TextUtils.equals(resultStatus, "6001")) {
							this.owner.resultCode = 103;
						} else {
							//其余值均视为支付失败
							this.owner.resultCode = 102;
						}
					}
				}

				this.owner.callback.onPayResult(this.owner.resultCode);

				break;
			case 2:
				this.owner.resultCode = 102;
				this.owner.callback.onPayResult(this.owner.resultCode);
				break;
			default:
				break;
		}
	}
}
