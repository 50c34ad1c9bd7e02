package com.bramero.vwechat.ui.applicationSequare;

import java.io.Serializable;

/**
 * An app of the legacy app square (appSquare.do's appList / getApplicationInfo): category "1" is a web
 * app opened in the browser, others an apk fetched over FTP; downOrWatch is the list's button text
 * (download, install or open) worked out from the package on the device.
 */
public class ApplicationSquareInfo implements Serializable {
	private String id;
	private String name;
	private String logo;
	private String type;
	private String category;
	private String ftpUrl;
	private String description;
	private String version;
	private String size;
	private String infoImages;
	private String isFreeLogin;
	private String token;
	private String downOrWatch;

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

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getFtpUrl() {
		return ftpUrl;
	}

	public void setFtpUrl(String ftpUrl) {
		this.ftpUrl = ftpUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getInfoImages() {
		return infoImages;
	}

	public void setInfoImages(String infoImages) {
		this.infoImages = infoImages;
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

	public String getDownOrWatch() {
		return downOrWatch;
	}

	public void setDownOrWatch(String downOrWatch) {
		this.downOrWatch = downOrWatch;
	}
}
