/*
 * Shared contract for reading group members: either every member as a raw, untyped list, or the
 * members of one group that match a role id.
 */
package com.bramero.vwechat.chatgroup.common.model;

import com.bramero.vwechat.chatgroup.info.bean.GroupMemberInfoBean;

import java.util.List;

/** 
 * <p>Title: IGroupMemberModel</p> 
 * <p>Description: 被群组成员公用的Model</p> 
 */
public interface IGroupMemberModel {

	List queryAllGroupMembers();

	List<GroupMemberInfoBean> queryMembersInGroup(String groupId, String roleId);
}
