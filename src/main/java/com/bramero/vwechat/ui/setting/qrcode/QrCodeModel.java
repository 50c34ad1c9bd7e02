/*
 * Declares one operation, fetching a token for a task id, with a context and a request listener
 * supplied.
 */
package com.bramero.vwechat.ui.setting.qrcode;

import android.content.Context;

import com.bramero.vwechat.network.listener.IRequestListener;

public interface QrCodeModel {
	public void fetchToken(Context context, String taskId, IRequestListener listener);
}
