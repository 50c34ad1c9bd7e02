package com.bramero.vwechat.androidrn.update;

/**
 * The JS bundle update the server offers (SYSTEM08's response_data): whether there is a patch, its
 * version number and where to download it.
 */
public class BundleUpdateInfo {
	private boolean patch;
	private String patchNum;
	private String patchUrl;

	public boolean getPatch() {
		return patch;
	}

	public void setPatch(boolean patch) {
		this.patch = patch;
	}

	public String getPatchNum() {
		return patchNum;
	}

	public void setPatchNum(String patchNum) {
		this.patchNum = patchNum;
	}

	public String getPatchUrl() {
		return patchUrl;
	}

	public void setPatchUrl(String patchUrl) {
		this.patchUrl = patchUrl;
	}
}
