/*
 * Sends requestBody through HttpUtil.requestAES on its own thread as soon as the object is
 * constructed. The raw result goes to ResponseUtils.dispatch, so the listener is called on that
 * background thread.
 */
package com.bramero.vwechat.network.task;

import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.util.HttpUtil;

/**
 * http请求 可扩展 请求成功内容的策略
 */
class RequestAES {

	private final IRequestListener listener;
	private final Object requestBody;
	private final String apiCode;

	RequestAES(IRequestListener listener, Object entity, String apiCode) {
		this.listener = listener;
		this.requestBody = entity;
		this.apiCode = apiCode;
		
		new NetThread().start();
	}
	
	private class NetThread extends Thread {
		
		@Override
		public void run() {
			String result = HttpUtil.getInstance().requestAES(requestBody, apiCode);
			ResponseUtils.dispatch(listener, result);
		}
	}
}
