/*
 * Update request body that inherits every add-request field and adds the id of the card to change.
 */
package com.bramero.wechat.library_cardholder.model.to.req;

/**
 * 修改名片信息请求对象实体
 * 
 * 
 */
public class UpdBusiCardReqBody extends AddBusiCardReqBody {
	/** 名片id */
	private String busiCardId;

	public String getBusiCardId() {
		return busiCardId;
	}

	public void setBusiCardId(String busiCardId) {
		this.busiCardId = busiCardId;
	}
}
