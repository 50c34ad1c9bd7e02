/*
 * Holds one member identifier for deletion, which is set and read back unchanged with no
 * validation.
 */
package com.bramero.vwechat.managecompany.bean;

public class DeleteWorkerBean extends CompanyBase{
	/**
	 * Null until the setter runs.
	 */
	private String deleteMemberId;

	/**   
	 * 获取删除人员的唯一标识   
	 * @return deleteMemberId
	 */
	public String getDeleteMemberId() {
		return deleteMemberId;
	}

	/**   
	 * 设置这删除人员的唯一标识   
	 * @param deleteMemberId 
	 */
	public void setDeleteMemberId(String deleteMemberId) {
		this.deleteMemberId = deleteMemberId;
	}
	
}
