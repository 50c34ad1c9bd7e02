/*
 * Turns a raw reply string into listener callbacks: onSuccess when the parsed HttpResponse has
 * code "0000", onFailed otherwise; a null listener skips parsing entirely.
 */
package com.bramero.migushanpao.network.task;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.migushanpao.network.listener.IRequestListener;
import com.bramero.migushanpao.utils.StringUtil;

/**
 * 解析服务器返回的字符串数据
 */
public class ResponseUtils {
	
	/**
	 * 请求 成功与否判断
	 * @param requestListener 请求监听
	 * @param responseString  服务器返回的字符串
	 */
	public static void doResponseAES(IRequestListener requestListener, String responseString){
		HttpResponse response; // 返回的请求结果

		if (requestListener != null) {
			if (StringUtil.isEmpty(responseString)) {
				// Empty replies and parse errors both send onFailed a new, empty HttpResponse.
				requestListener.onFailed(new HttpResponse());
			} else {
				try {
					response = JSON.parseObject(responseString, HttpResponse.class);
					if ("0000".equals(response.getResponseCode())) {
						// 请求成功
						String responseBody = response.getResponseBody();
						if (StringUtil.isNotEmpty(responseBody)) {
							// The body is parsed a second time into a JSONObject; an exception
							// thrown by onSuccess is caught below and triggers onFailed as well.
							requestListener.onSuccess(JSON.parseObject(responseBody));
						} else {
							// An empty body still counts as success, with null as the data.
							requestListener.onSuccess(null);
						}
					} else {
						// 服务器处理异常
						requestListener.onFailed(response);
					}
				} catch (Exception e) {
					// Json转换异常
					requestListener.onFailed(new HttpResponse());
				}
			}
		}
	}


}
