/*
 * Reads group member rows by joining the group_member table with member_info on memberId, and
 * turns the cursor into GroupMemberInfoBean objects through GroupDataBase.parseMembersFrom.
 */
package com.bramero.vwechat.chatgroup.common.model;

import android.database.Cursor;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.chatgroup.info.bean.GroupMemberInfoBean;
import com.bramero.vwechat.contact.db.GroupDataBase;

import java.util.List;

/**
 * 团队成员接口实现
 */
public class GroupMemberModel implements IGroupMemberModel {

	@Override
	public List queryAllGroupMembers() {
		// Selects only group id, role id, name, phone and avatar, with distinct dropping repeated
		// rows across the whole table. Results are ordered by the membership row id, which is the
		// order cacheAllGroupIcons groups them in.
		Cursor cursor = GroupDataBase.query(String.format(
				"select distinct a.%s,a.%s,b.%s,b.%s,b.%s " +
						"from %s a,%s b where a.memberId = b.id order by a.id",
				"groupId", "roleId", "memberName", "telNum", "avatar",
				"group_member", "member_info"), null);

		List<GroupMemberInfoBean> beans = GroupDataBase.parseMembersFrom(cursor);

		return beans;
	}

	@Override
	public List<GroupMemberInfoBean> queryMembersInGroup(String groupId, String roleId) {
		// Filters by both group id and role id, bound in that order to the two placeholders.
		// Unlike the query above, it takes every group_member column plus email and activation.
		Cursor cursor = GroupDataBase.query(String.format(
				"select a.*,b.%s,b.%s,b.%s,b.%s,b.%s from %s a,%s b where a.memberId = b.id and a.%s = ? and a.roleId = ? order by a.id",
				"memberName", "telNum", "avatar", "email", "activation", "group_member", "member_info", "groupId"),
				new String[]{groupId, roleId});

		return GroupDataBase.parseMembersFrom(cursor);
	}
}
