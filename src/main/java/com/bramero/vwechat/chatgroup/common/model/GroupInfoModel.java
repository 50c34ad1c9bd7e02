/*
 * Reads a group's name from the local group store and sends a rename request for a group over the
 * RequestNetty channel, reporting the result to the given listener.
 */
package com.bramero.vwechat.chatgroup.common.model;

import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.chatgroup.model.GroupsModel;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.netty.RequestNetty;

/**
 * 团队信息接口实现
 */
public class GroupInfoModel implements IGroupInfoModel {
	/** 获取群聊对象的业务类 */
	private final GroupsModel groupsModel = new GroupsModel();

	@Override
	public String getGroupName2(String groupId) {
		// The name is read without a null check, so a group id with no local row throws a
		// NullPointerException.
		GroupBean bean = groupsModel.getGroupById(groupId);
		return bean.getGroupName();
	}


	@Override
	public void requestGroupInfo(String groupId, String groupName, IRequestListener requestListener) {
		// The id must be decimal text; Long.valueOf throws NumberFormatException otherwise. The
		// groupName argument is sent as the new name.
		RequestNetty.renameGroup(Long.valueOf(groupId), groupName, requestListener);
	}


}
