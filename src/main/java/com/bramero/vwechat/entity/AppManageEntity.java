package com.bramero.vwechat.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.network.task.IDataChanged;
import com.bramero.vwechat.ui.im.workplatform.model.AppDTO;

/**
 * Record of one app being added to or removed from a user's list.
 */
@NotProguard
public class AppManageEntity {
	/**
	 * Values for optType.
	 */
	public static final int ACTION_PACKAGE_REMOVED = 0;
	public static final int ACTION_PACKAGE_ADDED = 1;
	private int optType; //操作类型 1添加 0删除
	private String appId;
	private String userId;
	/**
	 * Local only: mApp and dataChanged are left out of fastjson output, so only optType, appId and
	 * userId are serialized.
	 */
	@JSONField(serialize = false)
	private AppDTO mApp;
	@JSONField(serialize = false)
	private IDataChanged dataChanged;

	/**
	 * @return the appId
	 */
	public String getAppId() {
		return appId;
	}

	/**
	 * @return the dataChanged
	 */
	public IDataChanged getDataChanged() {
		return dataChanged;
	}

	/**
	 * @return the optType
	 */
	public int getOptType() {
		return optType;
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @return the mApp
	 */
	public AppDTO getmApp() {
		return mApp;
	}

	/**
	 * @param appId
	 *            the appId to set
	 */
	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * @param dataChanged
	 *            the dataChanged to set
	 */
	public void setDataChanged(IDataChanged dataChanged) {
		this.dataChanged = dataChanged;
	}

	/**
	 * @param optType
	 *            the optType to set
	 */
	public void setOptType(int optType) {
		this.optType = optType;
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @param mApp
	 *            the mApp to set
	 */
	public void setmApp(AppDTO mApp) {
		this.mApp = mApp;
	}
}
