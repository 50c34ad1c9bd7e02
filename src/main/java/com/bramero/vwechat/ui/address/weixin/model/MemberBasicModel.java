/*
 * Holds a member's id, name and avatar string, set together by the one constructor and changeable
 * afterwards through setters.
 */
package com.bramero.vwechat.ui.address.weixin.model;

import com.bramero.vwechat.NotProguard;

@NotProguard
public class MemberBasicModel {

	private String memberId;
	private String memberName;
	private String avatar;

	/**
	 * With no no-arg constructor, every instance is built with all three values up front, though
	 * any of them may be null.
	 */
	public MemberBasicModel(String memberId, String memberName, String avatar) {
		super();
		this.memberId = memberId;
		this.memberName = memberName;
		this.avatar = avatar;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getMemberId() {
		return memberId;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

}
