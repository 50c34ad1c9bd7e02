/*
 * Turns a raw HTTP response string into one listener callback.
 */
package com.bramero.vwechat.network.task;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.rennodor.utils.StringUtils;

/**
 * 请求响应处理
 */
public class ResponseUtils {

	/**
	 * 派发业务，原始响应或带ResponseCode其他
	 */
	public static void dispatch(IRequestListener listener, String responseStr) {
		// An empty string, a parse failure or a response code other than "0000" all end in
		// onFailed, with an empty HttpResponse for the first two. A "0000" code calls onSuccess
		// with the body parsed as a JSON object, or with null when the body is empty.
		if (listener == null) {
			return;
		}
		if (StringUtils.isEmpty(responseStr)) {
			listener.onFailed(new HttpResponse());
			return;
		}

		try {
			HttpResponse hs = JSON.parseObject(responseStr, HttpResponse.class);
			if ("0000".equals(hs.getResponseCode())) {
				String responseBody = hs.getResponseBody();
				if (StringUtils.isNotEmpty(responseBody)) {
					// 业务层自己解
					listener.onSuccess(JSON.parseObject(responseBody));
				}else{
					listener.onSuccess(null);
				}
			} else {
				listener.onFailed(hs);
			}
		} catch (Exception e) {
			LogFileUtil.getInstance().logException(e);
			listener.onFailed(new HttpResponse());
		}
	}
}
