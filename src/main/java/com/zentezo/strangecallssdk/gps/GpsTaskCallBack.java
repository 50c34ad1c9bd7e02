package com.zentezo.strangecallssdk.gps;

import com.zentezo.strangecallssdk.bean.GpsData;

/**
 * GPS任务回调函数
 *
 */
public interface GpsTaskCallBack {

	/**
	 * 成功回调函数
	 */
	public void onSuccess(GpsData gpsData);


	/**
	 * 失败回调函数
	 */
	public void onFailure();
}
