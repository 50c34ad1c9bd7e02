package com.bramero.vwechat.managecompany.bean;

/**
 * Holds the department id and the member id, name and duty being edited. All are strings, null
 * until set.
 */
public class EditWorkerBean extends CompanyBase {

	private String editPartId;
	private String editMemberId;

	public String getEditMemberId() {
		return editMemberId;
	}

	public void setEditMemberId(String editMemberId) {
		this.editMemberId = editMemberId;
	}

	private String editMemberName;
	private String editMemberDuty;

	public String getEditMemberDuty() {
		return editMemberDuty;
	}

	public void setEditMemberDuty(String editMemberDuty) {
		this.editMemberDuty = editMemberDuty;
	}

	public String getEditPartId() {
		return editPartId;
	}

	public void setEditPartId(String editPartId) {
		this.editPartId = editPartId;
	}

	public String getEditMemberName() {
		return editMemberName;
	}

	public void setEditMemberName(String editMemberName) {
		this.editMemberName = editMemberName;
	}
}
