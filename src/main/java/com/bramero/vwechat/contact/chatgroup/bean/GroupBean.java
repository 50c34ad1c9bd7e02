/*
 * Holds one chat group for the group screens, built from a protocol group message, from a task
 * group, or as a bare type-and-name entry. GroupsModel fills these beans from the local group
 * table, and MyGroupPresenter reads `type` and `mCreateOrJoin` to decide what a click does. Two
 * beans count as equal when their groupId and roleId match, whatever their other fields hold. This
 * lets a list merge rows for the same group with `indexOf`.
 */
package com.bramero.vwechat.contact.chatgroup.bean;

import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.model.TaskGroup;

@NotProguard
public class GroupBean {
	/**
	 * Values of `type`. GroupsModel compares TYPE_GROUP and TYPE_MIN_GROUP against the stored type
	 * column. The presenter uses TYPE_GROUPS as its combined display mode, switches lists on
	 * TYPE_CREATED_GROUP and TYPE_IN_GROUP, and tags search rows with TYPE_SEARCH_RESULT.
	 */
	public static final int TYPE_MIN_GROUP = 0;
	public static final int TYPE_GROUP = 2;
	public static final int TYPE_GROUPS = 1;
	public static final int TYPE_CREATED_GROUP = 4;
	public static final int TYPE_IN_GROUP = 5;
	public static final int TYPE_SEARCH_RESULT = 6;
	/**
	 * Values for `mCreateOrJoin`, kept apart from `type`; a bean left at 0 is neither.
	 */
	public static final int CREATE = 1;
	public static final int JOIN = 2;

	private String createUserId;
	private String groupMembers;
	private String announcement;
	private String avatar;
	private long serverTime;
	/**
	 * Defaults to TYPE_GROUP, so a bean made with the no-argument constructor is an ordinary group
	 * until something changes it.
	 */
	private int type=TYPE_GROUP;
	private String groupId;
	private String groupName;
	private String roleId;
	private long announcementTime;
	private long taskId;
	private String deptId;

	/**
	 * Set by the presenter's loadGroups to CREATE or JOIN, and read on click to choose the
	 * tracking code. It takes no part in equals.
	 */
	private int mCreateOrJoin;

	public int getmCreateOrJoin() {
		return mCreateOrJoin;
	}

	public void setmCreateOrJoin(int mCreateOrJoin) {
		this.mCreateOrJoin = mCreateOrJoin;
	}

	/**
	 * The numeric group id is stored as text through String.valueOf, so it compares with ids read
	 * back as strings. The role id comes from the message's toRoleId.
	 */
	public GroupBean(VWTProtocol.MyGroup group) {
		setType(group.getIsLeastOrganization() ? TYPE_MIN_GROUP : TYPE_GROUP);
		setAnnouncement(group.getAnnouncement());
		setAvatar(group.getAvatar());
		setCreateUserId(group.getCreateUserId());
		setGroupId(String.valueOf(group.getGroupId()));
		setGroupMembers(group.getGroupMembers());
		setGroupName(group.getGroupName());
		setRoleId(group.getToRoleId());
		setServerTime(group.getServerTime());
		setAnnouncementTime(group.getAnnouncementTime());
		setTaskId(group.getTaskId());
		setDeptId(group.getDeptId());
	}

	/**
	 * groupId and taskId both carry the task id, as text and as a long. The caller supplies roleId
	 * and serverTime. Announcement, announcementTime and deptId stay null or 0.
	 */
	public GroupBean(TaskGroup group, String roleId, long serverTime) {
		setType(group.isLeastOrganization() ? TYPE_MIN_GROUP : TYPE_GROUP);
		setAvatar(group.getAvatar());
		setCreateUserId(group.getCreateUserTel());
		setGroupId(String.valueOf(group.getTaskId()));
		setGroupMembers(group.getTaskMembers());
		setGroupName(group.getTaskName());
		setRoleId(roleId);
		setServerTime(serverTime);
		setTaskId(group.getTaskId());
	}

	/**
	 * Leaves groupId and roleId null, so equals matches such an entry only against itself.
	 */
	public GroupBean(int type, String name) {
		this.type = type;
		this.groupName = name;
	}

	public GroupBean() {

	}

	/**
	 * Identity first. Then this bean must have both ids, and both must match the other bean's. For
	 * example, beans with groupId "12" and roleId "7" are equal even when their names or types
	 * differ.
	 */
	@Override
	public boolean equals(Object obj) {
		if (super.equals(obj))
			return true;

		if (obj == null || !(obj instanceof GroupBean))
			return false;
		if (groupId == null || roleId == null)
			return false;
		GroupBean model = (GroupBean) obj;
		if (!groupId.equals(model.getGroupId()) || !roleId.equals(model.getRoleId()))
			return false;

		return true;
	}

	public String getAnnouncement() {
		return announcement;
	}

	public long getAnnouncementTime() {
		return announcementTime;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public String getDeptId() {
		return deptId;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupMembers() {
		return groupMembers;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getRoleId() {
		return roleId;
	}

	public long getServerTime() {
		return serverTime;
	}

	public long getTaskId() {
		return taskId;
	}

	public int getType() {
		return type;
	}

	public void setAnnouncement(String announcement) {
		this.announcement = announcement;
	}

	public void setAnnouncementTime(long announcementTime) {
		this.announcementTime = announcementTime;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setGroupMembers(String groupMembers) {
		this.groupMembers = groupMembers;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "GroupBean{" +
				"createUserId='" + createUserId + '\'' +
				", groupMembers='" + groupMembers + '\'' +
				", announcement='" + announcement + '\'' +
				", avatar='" + avatar + '\'' +
				", serverTime=" + serverTime +
				", type=" + type +
				", groupId='" + groupId + '\'' +
				", groupName='" + groupName + '\'' +
				", roleId='" + roleId + '\'' +
				", announcementTime=" + announcementTime +
				", taskId=" + taskId +
				", deptId='" + deptId + '\'' +
				", mCreateOrJoin=" + mCreateOrJoin +
				'}';
	}
}
