/*
 * Plain holder for one company record: an ID, a display name and a company number, all set by the
 * constructor and each replaceable through its own setter.
 */
package com.bramero.vwechat.contact.personaldetail.bean;

import com.bramero.vwechat.NotProguard;

/**
 * 公司.
 */
@NotProguard
public class PersonalOrgbean {
	/**
	 * 公司ID.
	 */
	private String id;
	/**
	 * 公司名.
	 */
	private String name;
	/**
	 * Company number, kept next to the ID and name and returned as stored by getOrgNum.
	 */
	private String orgNum;

	/**
	 * 构造.
	 * @param id 公司ID
	 * @param name 公司名
	 * @param orgNum 公司编号
	 */
	public PersonalOrgbean(String id, String name, String orgNum){
		this.id = id;
		this.name = name;
		this.orgNum = orgNum;
	}

	/**
	 * 获取公司ID.
	 */
	public String getId() {
		return id;
	}

	/**
	 * 获取公司名.
	 */
	public String getName() {
		return name;
	}

	public String getOrgNum() {
		return orgNum;
	}

	public void setId(String id1) {
		this.id = id1;
	}

	public void setName(String name1) {
		this.name = name1;
	}

	public void setOrgNum(String orgNum1) {
		this.orgNum = orgNum1;
	}

}
