package com.bramero.vwechat.managecompany.bean;

/**
 * Company profile bean. All fields, the member count included, are strings and stay null until
 * set.
 */
public class CompanyInfo extends CompanyBase {
	/** 企业联系人姓名 */
	private String contactPersonName;

	/** 企业联系人电话 */
	private String contactTel;

	/** 公司地址 */
	private String corpAddress;

	/** 公司人数 */
	private String corpMemberNumber;
	/** 公司名称 */
	private String corpName;

	private String regionName;

	public String getContactPersonName() {
		return contactPersonName;
	}

	public String getContactTel() {
		return contactTel;
	}

	public String getCorpAddress() {
		return corpAddress;
	}

	public String getCorpMemberNumber() {
		return corpMemberNumber;
	}

	public String getCorpName() {
		return corpName;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setContactPersonName(String contactPersonName) {
		this.contactPersonName = contactPersonName;
	}

	public void setContactTel(String contactTel) {
		this.contactTel = contactTel;
	}

	public void setCorpAddress(String corpAddress) {
		this.corpAddress = corpAddress;
	}

	public void setCorpMemberNumber(String corpMemberNumber) {
		this.corpMemberNumber = corpMemberNumber;
	}

	public void setCorpName(String corpName) {
		this.corpName = corpName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

}
