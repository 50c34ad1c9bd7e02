package com.bramero.wechat.library_cardholder.model.vo;

/**
 * One row of a card's detail: a title ("手机", "邮箱"...), its content and what can be done with it.
 */
public class CardInfo {

	public enum InfoType {
		MOBILE, TELEPHONE, EMAIL
	}

	private String title;
	private String cont;
	private InfoType infoType;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCont() {
		return cont;
	}

	public void setCont(String cont) {
		this.cont = cont;
	}

	public InfoType getInfoType() {
		return infoType;
	}

	public void setInfoType(InfoType infoType) {
		this.infoType = infoType;
	}
}
