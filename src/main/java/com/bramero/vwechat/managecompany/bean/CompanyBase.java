package com.bramero.vwechat.managecompany.bean;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;

/**
 * Body of the company-management requests: who asks (member id, number) and for which company.
 */
@NotProguard
public class CompanyBase {
	private String corpId;
	private String memberId;
	private String telNum;

	/** Fills the ids of the logged-in member and the company. */
	public void init() {
		corpId = LoginUtil.getCorpID();
		memberId = LoginUtil.getMemberID();
		telNum = LoginUtil.getLN();
	}

	public String getCorpId() {
		return corpId;
	}

	public void setCorpId(String corpId) {
		this.corpId = corpId;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getTelNum() {
		return telNum;
	}

	public void setTelNum(String telNum) {
		this.telNum = telNum;
	}
}
