/*
 * Adds or removes the service_no prefix on service account ids, and returns the input unchanged
 * whenever it is empty or not a valid int.
 */
package com.bramero.vwechat.ui.im.model;

import com.rennodor.utils.StringUtils;

/**
 * 说明：公众号ID处理<br>
 */
public class IMServiceNoUtil {
	private static final String SERVICE_NO_PREFIX = "service_no";

	/**
	 * 格式化出公众号ID
	 * @param serviceNo
	 * @return
	 */
	public static String encode(String serviceNo) {
		if(StringUtils.isNotEmpty(serviceNo)){
			try {
				Integer no = Integer.valueOf(serviceNo);
				// Parsing first drops leading zeros, so 007 becomes service_no7. An id that
				// already has the prefix fails the parse and stays as it is.
				serviceNo = String.format("%s%d", SERVICE_NO_PREFIX, no);
			} catch (Exception e) {
				// serviceNo为非法的数字，不作处理
			}
		}
		return serviceNo;
	}

	/**
	 * 解析出公众号ID
	 * @param serviceNo
	 * @return
	 */
	public static String decode(String serviceNo) {
		if(StringUtils.isNotEmpty(serviceNo) && serviceNo.startsWith(SERVICE_NO_PREFIX)){
			try {
				String str = serviceNo.substring(SERVICE_NO_PREFIX.length());
				int no = Integer.valueOf(str);
				serviceNo = String.valueOf(no);
			} catch (Exception e) {
				// serviceNo为非法的数字，不作处理
			}
		}
		return serviceNo;
	}
}
