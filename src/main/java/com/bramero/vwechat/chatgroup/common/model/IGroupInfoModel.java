/*
 * Contract for group display data: a group's name is looked up by id, and a request for a group's
 * info reports its outcome to the given listener.
 */
package com.bramero.vwechat.chatgroup.common.model;

import com.bramero.vwechat.network.listener.IRequestListener;

/** 
 * <p>Title: IGroupInfoModel</p> 
 * <p>Description: 群信息展示的接口</p> 
 */
public interface IGroupInfoModel {

	String getGroupName2(String groupId);

	void requestGroupInfo(String groupId, String groupName, IRequestListener requestListener);
}
