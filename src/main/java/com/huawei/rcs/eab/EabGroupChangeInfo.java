/*
 * Holds a group name and an integer change type, filled by protected setters and read by public
 * getters.
 */
package com.huawei.rcs.eab;

public class EabGroupChangeInfo {

	private String groupName;
	private int changeType;

	protected void setGroupName(String name) {

		groupName = name;
	}

	public String getGroupName() {
		return groupName;
	}

	protected void setChangeType(int type) {
		this.changeType = type;
	}

	public int getChangeType() {
		return changeType;
	}
}
