/*
 * Declares the callbacks the rename presenter uses to read, fill and close the group name screen.
 */
package com.bramero.vwechat.chatgroup.rename.view;

import com.bramero.vwechat.network.view.OnLoading;

public interface IGroupRenameView extends OnLoading {

	void onRenamed();

	String getGroupName();

	void setGroupName(String groupName);

}
