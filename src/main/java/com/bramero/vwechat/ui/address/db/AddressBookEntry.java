/*
 * Bean that receives the decoded body of the address-book check reply, with plain getters, setters
 * and a toString over all five fields. AddressCheckIsHasNews reads checkFlag, companyList and
 * corpUpdateInfo from it.
 */
package com.bramero.vwechat.ui.address.db;

import com.alibaba.fastjson.JSONArray;
import com.bramero.vwechat.NotProguard;

import java.util.List;

/**
 * 返回的对象
 * <p>
 * checkFlag:检测是有有新的通讯录 true:无新信息
 * 
 */
@NotProguard
public class AddressBookEntry {

	/**
	 * Each element is read as a JSON object carrying a "corpId" key. The checker builds one update
	 * task per element and then empties this array.
	 */
	private JSONArray corpUpdateInfo;
	private boolean checkFlag;
	/**
	 * Passed to LoginUtil.parseEnterpriseInfo only when checkFlag is false.
	 */
	private JSONArray companyList;
	private List<String> enterpriseVOList;
	private List<String> memberInfoVOList;

	public JSONArray getCompanyList() {
		return companyList;
	}

	public JSONArray getCorpUpdateInfo() {
		return corpUpdateInfo;
	}

	public List<String> getEnterpriseVOList() {
		return enterpriseVOList;
	}

	public List<String> getMemberInfoVOList() {
		return memberInfoVOList;
	}

	public boolean isCheckFlag() {
		return checkFlag;
	}

	public void setCheckFlag(boolean checkFlag) {
		this.checkFlag = checkFlag;
	}

	public void setCompanyList(JSONArray companyList) {
		this.companyList = companyList;
	}

	public void setCorpUpdateInfo(JSONArray corpUpdateInfo) {
		this.corpUpdateInfo = corpUpdateInfo;
	}

	public void setEnterpriseVOList(List<String> enterpriseVOList) {
		this.enterpriseVOList = enterpriseVOList;
	}

	public void setMemberInfoVOList(List<String> memberInfoVOList) {
		this.memberInfoVOList = memberInfoVOList;
	}

	@Override
	public String toString() {
		return "AddressBookEntry{" + "corpUpdateInfo=" + corpUpdateInfo + ", " + "checkFlag=" + checkFlag + ", "
				+ "companyList=" + companyList + ", " + "enterpriseVOList=" + enterpriseVOList + ", "
				+ "memberInfoVOList=" + memberInfoVOList + "}";
	}

}
