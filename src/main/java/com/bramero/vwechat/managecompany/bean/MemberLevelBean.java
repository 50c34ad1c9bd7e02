package com.bramero.vwechat.managecompany.bean;

import com.bramero.vwechat.NotProguard;

/**
 * A company size choice: its id and the text shown ("1-50人").
 */
@NotProguard
public class MemberLevelBean implements ISimpleString {
	private String id;
	private String desc;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	@Override
	public String showString() {
		return desc;
	}
}
