/*
 * Filters group changes published by MyGroupObservable and forwards the matching ones to a
 * callback. register() adds this object as an observer and unregister() removes it. update()
 * passes a MyGroup on only if it meets three filters: group id, target role and type list. Each
 * filter lets every value through when unset: groupId 0, a null role or a null type list. For
 * example, groupId 42 with a null role and null types forwards every change to group 42.
 */
package com.bramero.vwechat.network.observer;

import com.bramero.vwechat.netty.VWTProtocol.MyGroup;
import com.bramero.vwechat.network.observable.MyGroupObservable;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 我的群通知变更接收 只处理群的，不处理群聊天框
 */

public class MyGroupChangedReceive implements Observer {
	private final OnGroupChanged listener;
	private long groupId;
	/**
	 * 设置当且仅当群 来自于哪个角色时的回复监听
	 */
	private String toRoleId;
	private List types;

	/**
	 * @param groupId 传 0 表示所有群
	 */
	public MyGroupChangedReceive(long groupId,String roleId, List types, OnGroupChanged listener) {
		this.groupId = groupId;
		this.types = types;
		this.listener = listener;
		this.toRoleId = roleId;
	}

	public void register() {
		MyGroupObservable.getInstance().addObserver(MyGroupChangedReceive.this);
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public void unregister() {
		MyGroupObservable.getInstance().deleteObserver(this);
	}

	@Override
	public void update(Observable observable, Object obj) {
		if (null != listener && null != obj && obj instanceof MyGroup) {
			MyGroup myGroup = (MyGroup) obj;
			if (groupId == 0 || myGroup.getGroupId() == groupId) {
				if (toRoleId == null || toRoleId.equals(myGroup.getToRoleId())){
					if (types == null || types.contains(myGroup.getType())) {
						listener.onGroupChanged(myGroup.getType(), myGroup);
					}
				}
			}
		}
	}

	public interface OnGroupChanged {
		void onGroupChanged(int type, MyGroup myGroup);
	}

}
