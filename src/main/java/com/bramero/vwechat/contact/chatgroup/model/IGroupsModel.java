package com.bramero.vwechat.contact.chatgroup.model;

import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;

import java.util.List;

/**
 * Group queries the presenter uses, each scoped to the current member, returning GroupBean
 * results.
 */
public interface IGroupsModel {

	List getJoinedGroups();
	List getOrgGroupList();
	List searchGroups(String key);
	List getCreatedGroups();
	GroupBean getOrganizationGroup();

}
