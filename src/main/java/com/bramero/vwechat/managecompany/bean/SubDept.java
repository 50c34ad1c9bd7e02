/*
 * Besides CompanyBase's requester ids, holds the department id, its parent id and its name. All of
 * them stay null unless set, and nothing here checks which are filled for which request.
 */
package com.bramero.vwechat.managecompany.bean;

import com.bramero.vwechat.NotProguard;

/**
 * Body of 2601-2603: a department to add under parentPartId, rename or delete.
 */
@NotProguard
public class SubDept extends CompanyBase {
	private String partId;
	private String parentPartId;
	private String partName;

	public String getPartId() {
		return partId;
	}

	public void setPartId(String partId) {
		this.partId = partId;
	}

	public String getParentPartId() {
		return parentPartId;
	}

	public void setParentPartId(String parentPartId) {
		this.parentPartId = parentPartId;
	}

	public String getPartName() {
		return partName;
	}

	public void setPartName(String partName) {
		this.partName = partName;
	}
}
