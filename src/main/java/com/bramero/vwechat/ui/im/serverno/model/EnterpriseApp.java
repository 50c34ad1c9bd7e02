/*
 * Holds one app entry as plain mutable state: every field starts null and changes only through its
 * setter, and every getter hands back exactly what was last set, with no parsing, defaults or
 * checks. Every value, including numbers and flags, is kept as a String, so callers do any
 * conversion and must expect null for anything that was never set.
 */
package com.bramero.vwechat.ui.im.serverno.model;

import com.bramero.vwechat.NotProguard;

/**
 * An app of the enterprise app square (biSquare.do), as the server lists it; downOrWatch is the
 * button text the screen works out (download, install or open).
 */
@NotProguard
public class EnterpriseApp {
	/**
	 * Nothing here checks that id is non-null or unique, so callers that key on it must handle
	 * both cases.
	 */
	private String id;
	private String name;
	private String logo;
	private String type;
	private String description;
	private String size;
	private String version;
	/**
	 * versionCode is text, not a number: comparing two versions by it needs parsing first, because
	 * text order puts "10" before "9".
	 */
	private String versionCode;
	private String packageName;
	private String ftpUrl;
	/**
	 * sort is text as well; ordering apps by it with String comparison puts "10" before "2", so
	 * parse it to get a numeric order.
	 */
	private String sort;
	/**
	 * The flag fields from here on are strings, not booleans: tests on them compare text and must
	 * allow for null when the server sent nothing.
	 */
	private String ifNeedsParams;
	private String isFreeLogin;
	private String token;
	private String isAttention;
	private String cancelAttention;
	private String isCancelAttention;
	private String isHide;
	private String corpId;
	private String paramFlag;
	/**
	 * paramList is a single string; splitting it into separate parameters is left to whoever reads
	 * it.
	 */
	private String paramList;
	private String preset;
	private String truePreset;
	private String downOrWatch;
	/**
	 * The four screenshot slots are separate fields rather than a list, so code gathering them
	 * must read each getter and skip the null or empty ones.
	 */
	private String publicImage1;
	private String publicImage2;
	private String publicImage3;
	private String publicImage4;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getFtpUrl() {
		return ftpUrl;
	}

	public void setFtpUrl(String ftpUrl) {
		this.ftpUrl = ftpUrl;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getIfNeedsParams() {
		return ifNeedsParams;
	}

	public void setIfNeedsParams(String ifNeedsParams) {
		this.ifNeedsParams = ifNeedsParams;
	}

	public String getIsFreeLogin() {
		return isFreeLogin;
	}

	public void setIsFreeLogin(String isFreeLogin) {
		this.isFreeLogin = isFreeLogin;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getIsAttention() {
		return isAttention;
	}

	public void setIsAttention(String isAttention) {
		this.isAttention = isAttention;
	}

	public String getCancelAttention() {
		return cancelAttention;
	}

	public void setCancelAttention(String cancelAttention) {
		this.cancelAttention = cancelAttention;
	}

	public String getIsCancelAttention() {
		return isCancelAttention;
	}

	public void setIsCancelAttention(String isCancelAttention) {
		this.isCancelAttention = isCancelAttention;
	}

	public String getIsHide() {
		return isHide;
	}

	public void setIsHide(String isHide) {
		this.isHide = isHide;
	}

	public String getCorpId() {
		return corpId;
	}

	public void setCorpId(String corpId) {
		this.corpId = corpId;
	}

	public String getParamFlag() {
		return paramFlag;
	}

	public void setParamFlag(String paramFlag) {
		this.paramFlag = paramFlag;
	}

	public String getParamList() {
		return paramList;
	}

	public void setParamList(String paramList) {
		this.paramList = paramList;
	}

	public String getPreset() {
		return preset;
	}

	public void setPreset(String preset) {
		this.preset = preset;
	}

	public String getTruePreset() {
		return truePreset;
	}

	public void setTruePreset(String truePreset) {
		this.truePreset = truePreset;
	}

	public String getDownOrWatch() {
		return downOrWatch;
	}

	public void setDownOrWatch(String downOrWatch) {
		this.downOrWatch = downOrWatch;
	}

	public String getPublicImage1() {
		return publicImage1;
	}

	public void setPublicImage1(String publicImage1) {
		this.publicImage1 = publicImage1;
	}

	public String getPublicImage2() {
		return publicImage2;
	}

	public void setPublicImage2(String publicImage2) {
		this.publicImage2 = publicImage2;
	}

	public String getPublicImage3() {
		return publicImage3;
	}

	public void setPublicImage3(String publicImage3) {
		this.publicImage3 = publicImage3;
	}

	public String getPublicImage4() {
		return publicImage4;
	}

	public void setPublicImage4(String publicImage4) {
		this.publicImage4 = publicImage4;
	}
}
