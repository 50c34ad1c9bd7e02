/*
 * Only holds fields with getters and setters. The requester's company id, member id and number
 * come from CompanyBase and stay null until its init or the setters fill them. No check is made
 * that partId or the member fields are set.
 */
package com.bramero.vwechat.managecompany.bean;

import com.bramero.vwechat.NotProguard;

/**
 * Body of 2604: a member to add to department partId.
 */
@NotProguard
public class AddWorkerBean extends CompanyBase {
	private String partId;
	private String memberName;
	private String memberTel;
	private String memberDuty;

	public String getPartId() {
		return partId;
	}

	public void setPartId(String partId) {
		this.partId = partId;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getMemberTel() {
		return memberTel;
	}

	public void setMemberTel(String memberTel) {
		this.memberTel = memberTel;
	}

	public String getMemberDuty() {
		return memberDuty;
	}

	public void setMemberDuty(String memberDuty) {
		this.memberDuty = memberDuty;
	}
}
