/*
 * Data holder for one application entry, read and written through getters and setters, with
 * identity taken from appId and ordering taken from the numeric sort field. Because equality and
 * ordering use different fields, two entries with different appIds but the same sort compare as 0
 * while not being equal.
 */
package com.bramero.vwechat.ui.im.serverno.model;

import com.bramero.vwechat.NotProguard;
import com.rennodor.utils.StringUtils;

@NotProguard
public class AppInfo implements Comparable<AppInfo> {
	private String appId;
	private String appLogo;
	private String appName;
	private String appSrc;
	private String appType;
	private String appVersionCode;
	private String menuInfoList;
	private String paramFlag;
	private String paramList;
	private String sort;
	private String type;
	/**
	 * htmlType and isFreeLogin start at "0", and their setters turn null or empty input back into
	 * "0", so these two getters never return null or empty.
	 */
	private String htmlType = "0";
	private String isFreeLogin = "0";
	private String appPackageName;
	private String token;

	/**
	 * appId must be set before use: with a null appId both equals and hashCode throw
	 * NullPointerException. Arguments of other types fall back to Object.equals.
	 */
	@Override
	public boolean equals(Object o) {
		// Two entries are equal when they share the same appId
		if (o instanceof AppInfo) {
			AppInfo appInfo = (AppInfo) o;
			return this.appId.equals(appInfo.getAppId());
		}
		return super.equals(o);
	}

	public String getAppId() {
		return appId;
	}

	public String getAppLogo() {
		return appLogo;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppPackageName() {
		return appPackageName;
	}

	public String getAppSrc() {
		return appSrc;
	}

	public String getAppType() {
		return appType;
	}

	public String getAppVersionCode() {
		return appVersionCode;
	}

	public String getHtmlType() {
		return htmlType;
	}

	public String getIsFreeLogin() {
		return isFreeLogin;
	}

	public String getMenuInfoList() {
		return menuInfoList;
	}

	public String getParamFlag() {
		return paramFlag;
	}

	public String getParamList() {
		return paramList;
	}

	public String getSort() {
		return sort;
	}

	public String getToken() {
		return token;
	}

	public String getType() {
		return type;
	}

	/**
	 * Hashes the same field that equals compares, which keeps hash-based collections consistent
	 * with equality.
	 */
	@Override
	public int hashCode() {
		return this.appId.hashCode();
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppLogo(String appLogo) {
		this.appLogo = appLogo;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppPackageName(String appPackageName) {
		this.appPackageName = appPackageName;
	}

	public void setAppSrc(String appSrc) {
		this.appSrc = appSrc;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public void setAppVersionCode(String appVersionCode) {
		this.appVersionCode = appVersionCode;
	}

	public void setHtmlType(String htmlType) {
		if (StringUtils.isEmpty(htmlType)) {
			this.htmlType = "0";
		} else {
			this.htmlType = htmlType;
		}
	}

	public void setIsFreeLogin(String isFreeLogin) {
		if (StringUtils.isEmpty(isFreeLogin)) {
			this.isFreeLogin = "0";
		} else {
			this.isFreeLogin = isFreeLogin;
		}
	}

	public void setMenuInfoList(String menuInfoList) {
		this.menuInfoList = menuInfoList;
	}

	public void setParamFlag(String paramFlag) {
		this.paramFlag = paramFlag;
	}

	public void setParamList(String paramList) {
		this.paramList = paramList;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Both sort values must parse as int, otherwise NumberFormatException is thrown. Comparison is
	 * numeric, so "3" against "10" gives 3 < 10 and returns -1, unlike string order.
	 */
	@Override
	public int compareTo(AppInfo o) {
		int sort = Integer.parseInt(getSort());
		int other = Integer.parseInt(o.getSort());
		if (sort > other) {
			return 1;
		} else if (sort < other) {
			return -1;
		}
		return 0;
	}
}
