package com.bramero.migushanpao.network.task;

import com.bramero.migushanpao.network.listener.IRequestListener;

/**
 * 网络请求
 */
public class RequestFactor {

	/**
	 * AES加密方式请求
	 *
	 * @param requestListener 请求监听
	 * @param request         请求参数
	 * @param function        功能ID
	 */
	public static void requestAES(IRequestListener requestListener, Object request, String function) {
		// Returns at once. The result reaches requestListener only later, on a background thread.
		new RequestAES(requestListener, request, function);
	}

}
