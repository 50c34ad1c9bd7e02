/*
 * Reads the logged-in member's groups from the local my_group table through GroupDataBase and
 * turns the rows into GroupBean objects. Every query binds the current member id as roleId. The
 * created and joined lists both take TYPE_GROUP rows and split them on whether createUserId equals
 * that same id. The organization group is the TYPE_MIN_GROUP row whose deptId matches the member's
 * orgNum. Search matches group names and member names.
 */
package com.bramero.vwechat.contact.chatgroup.model;

import android.database.Cursor;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.chatgroup.common.model.GroupMinModel;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.db.GroupDataBase;

import java.util.ArrayList;
import java.util.List;

public class GroupsModel implements IGroupsModel {

	private static final String TABLE = "my_group";

	@Override
	public List getJoinedGroups() {
		// The type constant is formatted into the SQL text as a literal. The member id is bound
		// twice: once as the roleId and once as the creator to exclude.
		String sql = String.format("select %s from %s where roleId = ? and createUserId != ? and %s = %s", "groupId,roleId,type,createUserId,groupName,announcement,groupMembers,avatar,serverTime,taskId,deptId", TABLE, "type", GroupBean.TYPE_GROUP);
		Cursor cursor = GroupDataBase.query(sql, new String[]{LoginUtil.getMemberID(), LoginUtil.getMemberID()});

		return GroupDataBase.parseListFrom(cursor);
	}

	@Override
	public List getOrgGroupList() {
		List<GroupBean> list = new ArrayList<>();
		GroupBean group = getOrganizationGroup();
		// The organization group is listed only when its comma-separated member count reaches the
		// GroupMinModel limit; "a,b,c" counts 3. Its type is reset to TYPE_MIN_GROUP so the click
		// handler routes it to the organization branch.
		if (group != null && group.getGroupMembers().split(",").length >= GroupMinModel.getMinLimit()) {
			group.setType(GroupBean.TYPE_MIN_GROUP);
			list.add(group);
		}

		return list;
	}

	@Override
	public List searchGroups(String keyword) {
		// 找出 群名包括 keyword 的和 群成员名字包括 keyword 的
		keyword = String.format("%%%s%%", keyword);
		// Subquery d gives one row per distinct matching member name and group. The outer query
		// keeps the member's groups whose name matches or that have such a row. The matched name
		// comes back in the announcement column, so one group can yield several rows. The
		// presenter merges them. The arguments bind in this order: roleId, member-name key,
		// roleId, group-name key.
		String sql = "select a.%s,a.%s,a.%s,a.%s,a.%s,d.%s as %s from %s a left join (select DISTINCT %s,%s from %s c,member_info b where c.memberId = b.id and c.roleId = ? and b.memberName  like ? )d on a.groupId = d.groupId where a.roleId = ? and (%s like ? or d.groupId is not null)";

		sql = String.format(sql, "groupId", "roleId", "groupName", "avatar", "groupMembers", "memberName", "announcement", TABLE, "memberName", "groupId", "group_member", "groupName");
		String[] args = {LoginUtil.getMemberID(), keyword, LoginUtil.getMemberID(), keyword};
		Cursor cursor = GroupDataBase.query(sql, args);

		return GroupDataBase.parseListFrom(cursor);
	}

	@Override
	public List getCreatedGroups() {
		String sql = String.format("select %s from %s where roleId = ? and createUserId = ? and %s = %s", "groupId,roleId,type,createUserId,groupName,announcement,groupMembers,avatar,serverTime,taskId,deptId", TABLE, "type", GroupBean.TYPE_GROUP);
		Cursor cursor = GroupDataBase.query(sql, new String[]{LoginUtil.getMemberID(), LoginUtil.getMemberID()});

		return GroupDataBase.parseListFrom(cursor);
	}

	@Override
	public GroupBean getOrganizationGroup() {
		String sql = "select %s from %s a,(select orgNum from VIEW_MEMBER_ENTERPRISE where id = ?)b where a.deptId = b.orgNum and %s = ? and %s = ?";
		sql = String.format(sql, "groupId,roleId,type,createUserId,groupName,announcement,groupMembers,avatar,serverTime,taskId,deptId", TABLE, "roleId", "type");
		// Bound in placeholder order: the enterprise lookup id, then roleId, then type.
		String[] args = {LoginUtil.getMemberID(), LoginUtil.getMemberID(), String.valueOf(GroupBean.TYPE_MIN_GROUP)};
		Cursor cursor = GroupDataBase.query(sql, args);
		GroupBean group = null;
		// Only the first row is used. The cursor is closed whether or not a row was found.
		if (cursor != null && cursor.moveToFirst()) {
			group = GroupDataBase.parseFrom(cursor);
		}
		GroupDataBase.closeCursor(cursor);

		return group;
	}

	/**
	 * Returns null when no row matches the id for the current member.
	 */
	public GroupBean getGroupById(String id) {
		String sql = String.format("select %s from %s where roleId = ? and groupId = ?", "groupId,roleId,type,createUserId,groupName,announcement,groupMembers,avatar,serverTime,taskId,deptId", TABLE);
		Cursor cursor = GroupDataBase.query(sql, new String[]{LoginUtil.getMemberID(), id});
		GroupBean group = null;
		if (cursor != null && cursor.moveToFirst()) {
			group = GroupDataBase.parseFrom(cursor);
		}
		GroupDataBase.closeCursor(cursor);

		return group;
	}
}
