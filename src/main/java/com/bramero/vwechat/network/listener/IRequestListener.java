/*
 * Callback pair that receives a request's result object on success or failure.
 */
package com.bramero.vwechat.network.listener;

public interface IRequestListener {
	void onSuccess(Object obj);

	void onFailed(Object obj);
}
