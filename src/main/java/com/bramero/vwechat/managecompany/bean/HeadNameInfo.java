package com.bramero.vwechat.managecompany.bean;

/**
 * Name and number of a member, cached for drawing head pictures.
 */
public class HeadNameInfo {
	private String name;
	private String phoneNum;
	private String memberId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
}
