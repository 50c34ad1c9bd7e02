package com.bramero.vwechat.managecompany.model;

import android.content.AsyncQueryHandler;

/**
 * @Description: 通讯录Model接口
 */
public interface IContactModel {

	/**
	 * 查询联系人数据
	 * 
	 * @param queryListener
	 *            查询时的回调接口
	 */
	public void queryContacts(AsyncQueryHandler queryListener);

}
